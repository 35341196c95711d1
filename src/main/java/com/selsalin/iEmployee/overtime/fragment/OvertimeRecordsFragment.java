/*
 * Overtime records query screen: two date fields are filled from a picker activity, a search
 * button checks them and posts a "getOvertime" request, and the answer is laid out as clickable
 * table rows with a total line below. doHandler pre-fills a range from one month ago to today and
 * runs a first query with no dialog. etCurrent is shared between the touch listener and
 * onActivityResult, so a picked date lands in the field touched last. doView must run before
 * doListener and doHandler, since both use the views it looks up.
 */
package com.selsalin.iEmployee.overtime.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.DateUtil;
import com.talvoto.common.util.ListUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.iEmployee.leave.activity.BaseHolidayActivity;
import com.selsalin.iEmployee.leave.activity.DateTimeActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 加班记录查询
 * 
 */
public class OvertimeRecordsFragment extends BFragment {

	Button bSearch = null; // 搜索
	EditText etStartDate = null; // 开始日期
	EditText etEndDate = null; // 结束日期
	/**
	 * Set on each touch of a date field and read in onActivityResult to know which field gets the
	 * picked value.
	 */
	EditText etCurrent = null; // 当前EditText对象

	TableLayout tlContainer; // 容器
	TextView tvStatistics; // 统计
	/**
	 * Holds the rows of the last answer; each row map is also the tag of its table row, read back
	 * by vClick.
	 */
	private List<Map<String, Object>> data; // 数据

	/**
	 * Request code for the date picker; onActivityResult only handles results carrying it.
	 */
	private static int KEY_REQUESTCODE = 1002; // 编码

	/**
	 * The start date is checked before the end date, so only one error shows at a time; a valid
	 * pair clears old rows and errors, then queries with a progress dialog.
	 */
	View.OnClickListener bSearchClick = new View.OnClickListener() {// 查询
				@Override
				public void onClick(View arg0) {
					String stime = OvertimeRecordsFragment.this.etStartDate.getText().toString();
					String etime = OvertimeRecordsFragment.this.etEndDate.getText().toString();
					String errorMsg = OvertimeRecordsFragment.this.$res.getString(R.string.not_null_tip);

					boolean startEmpty = ObjectUtil.isEmpty(stime);
					boolean endEmpty = ObjectUtil.isEmpty(etime);

					if (startEmpty) {
						OvertimeRecordsFragment.this.etStartDate.setError(errorMsg);
					} else if (endEmpty) {
						OvertimeRecordsFragment.this.etEndDate.setError(errorMsg);
					} else {
						// Needed because doLayoutData only appends rows; without this a new search
						// would add to the old list.
						OvertimeRecordsFragment.this.tlContainer.removeAllViews();
						OvertimeRecordsFragment.this.etStartDate.setError(null);
						OvertimeRecordsFragment.this.etEndDate.setError(null);
						OvertimeRecordsFragment.this.doPostMvc(stime, etime, true);
					}

				}
			};

	/**
	 * Reacts only to ACTION_DOWN, which it consumes, and opens the picker with the same
	 * "yyyy.MM.dd" pattern used for the defaults.
	 */
	View.OnTouchListener etTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			boolean result = false;

			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				etCurrent = (EditText) v;

				Intent intent = new Intent();
				intent.setClass(OvertimeRecordsFragment.this.$context, DateTimeActivity.class);
				intent.putExtra("__pattern_", "yyyy.MM.dd");
				startActivityForResult(intent, KEY_REQUESTCODE, (com.talvoto.common.help.model.ActivityHelperOpt) null);

				result = true;
			}
			return result;
		}
	};

	View.OnClickListener vClick = new View.OnClickListener() {
		// Holds the tag of the last clicked row; the inner intent listener reads it when it builds
		// the intent.
		Map<String, Object> m = null;

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			m = (Map<String, Object>) v.getTag();

			@SuppressWarnings("rawtypes")
			OnIntentListener listener = new OnIntentListener() {
				@Override
				public void doCreate(Intent intent) {
					// The detail screen gets the row's "otId" as its order id, together with type
					// "2" and the detail fragment class name.
					intent.putExtra("order_id", m.get("otId").toString());
					intent.putExtra("__title_", "加班详情");
					intent.putExtra("__type_", "2");
					intent.putExtra("__classname_", OvertimeRecordDetailFragment.class.getName());
				}
			};
			startActivity(BaseHolidayActivity.class, listener, null);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_overtime_records, container, false);
	}

	@Override
	protected void doView() {
		super.doView();
		this.bSearch = (Button) this.findViewById(R.id.records_search);
		this.etStartDate = (EditText) this.findViewById(R.id.records_start_date);
		this.etEndDate = (EditText) this.findViewById(R.id.records_end_date);
		this.tlContainer = (TableLayout) this.findViewById(R.id.records_container);
		this.tvStatistics = (TextView) this.findViewById(R.id.records_statistics);
	}

	@Override
	protected void doListener() {
		this.bSearch.setOnClickListener(this.bSearchClick);
		this.etStartDate.setOnTouchListener(this.etTouch);
		this.etEndDate.setOnTouchListener(this.etTouch);
	}

	@Override
	protected void doHandler() {
		ViewHelper.prohibitionFocus(this.etStartDate, this.etEndDate);
		// Created here so doLayoutData can clear and refill it on every answer.
		this.data = new ArrayList<Map<String, Object>>();

		ViewHelper.setTouchEvent(bSearch);

		// 默认日期
		// 设置默认时间
		Date nowDate = new Date();

		// 设置默认初始时间
		int m = nowDate.getMonth() - 1;
		// Default start is the same day one month back: in month index 2, m is 1, so the start
		// falls in the month before; getYear counts from 1900, hence the +1900 below.
		int y = nowDate.getYear();

		// In January m comes out as -1: the start falls in December of the year before.
		if (m < 0) {
			y -= 1;
		}

		if (m < 0) {
			m = 11;
		}

		String stime = DateUtil.d2s(DateUtil.i2d(y + 1900, m, nowDate.getDate()), "yyyy.MM.dd");
		String etime = DateUtil.d2s(new Date(), "yyyy.MM.dd");

		// 设置默认时间
		this.etStartDate.setText(stime);
		this.etEndDate.setText(etime);

		// 默认查询数据
		doPostMvc(stime, etime, false);
	}

	/**
	 * 请求加班记录数据
	 * 
	 * @param bshowDialog
	 */
	void doPostMvc(String startDate, String endDate, boolean bshowDialog) {
		JSONObject model = null;
		// If either date is empty the model stays null and the request goes out with no dates; the
		// search button never gets here with an empty field.
		if (!ObjectUtil.isEmpty(startDate) && !ObjectUtil.isEmpty(endDate)) {
			model = new JSONObject();
			model.put("startDate", startDate);
			model.put("endDate", endDate);
		}

		HttpHelperOptModel opt = new HttpHelperOptModel();
		opt.setShowDialog(bshowDialog);

		HttpHelper.postMVC3("getOvertime", model, new MvcCallback() {

			@Override
			public void onSuccess(Object data, JSONObject response) {
				// The answer's data object must carry an "array" of rows and a "totalTime" string.
				JSONObject result = ListUtil.toJSONObject(data);

				List<Map<String, Object>> lm = ListUtil.toLm(result.getJSONArray("array"));

				String totalTime = result.getString("totalTime");

				doLayoutData(lm, totalTime);
			}

			// No-network and failure callbacks do nothing, so the table keeps what it had, which
			// after a search is empty.
			@Override
			public void onNoNetworkAccess() {

			}

			@Override
			public void onFailure(String msg, int status) {

			}
		}, $context, opt);
	}

	/**
	 * 布局数据
	 * 
	 * @param lm
	 *            数据
	 * @param total
	 *            共计
	 */
	@SuppressLint("InflateParams")
	void doLayoutData(List<Map<String, Object>> lm, String total) {
		// Rows are appended to tlContainer without clearing it, so every caller must start from an
		// empty table.
		this.data.clear();
		ListUtil.copyTo(lm, this.data);
		int size = this.data.size();

		for (int i = 0; i < size; i++) {
			Map<String, Object> m = this.data.get(i);
			// Inflated with no parent; the table gives the row its layout when it is added.
			View v = $li.inflate(R.layout.item_overtime_records_fragment, null);
			((TextView) v.findViewById(R.id.records_date)).setText((String) m.get("start"));
			((TextView) v.findViewById(R.id.records_time)).setText((String) m.get("span"));

			v.setTag(m);
			v.setOnClickListener(vClick);
			tlContainer.addView(v);
		}

		// An empty total shows as "共计  0 小时"; any other value is shown as the server sent it.
		tvStatistics.setText("共计 " + (ObjectUtil.isEmpty(total) ? " 0 小时" : total));
	}

	/**
	 * Fragment返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results from the picker request count; the "value" extra goes into the field
		// touched last.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == KEY_REQUESTCODE) {
				Bundle bundle = data.getExtras();
				etCurrent.setText(bundle.getString("value"));
			}
		}
	}
}
