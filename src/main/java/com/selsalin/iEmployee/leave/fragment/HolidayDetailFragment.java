/*
 * Loads a summary of the user's leave or overtime requests and lists them in four sections by
 * status. The protected type picks which service is called; the reply's data holds four groups,
 * each with a count and an array. Each group is inflated into its own section in llContainer, with
 * a title, a list of entries and a "more" link. Tapping an entry or the link switches the host
 * BaseHolidayActivity to a detail or full-list fragment, and passes on the status code and type.
 */
package com.selsalin.iEmployee.leave.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ListUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.iEmployee.leave.activity.BaseHolidayActivity;

import java.util.List;
import java.util.Map;

public class HolidayDetailFragment extends BFragment {
	/**
	 * Status codes used to choose section titles and item action labels, and passed on as "type"
	 * to the full-list screen.
	 */
	private String notSubmitted = "0";
	private String inReview = "1";
	private String approved = "2";
	private String rejected = "3";
	private String postUrl = null;

	/**
	 * "1" means leave and "2" overtime; it picks the service name, the id key passed on item taps,
	 * and the "__type_" extra.
	 */
	protected String type = "1";

	LinearLayout llContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.empty, container, false);
	}

	@Override
	protected void doView() {
		super.doView();
		llContainer = (LinearLayout) findViewById(R.id.container_linearlayout);
	}

	@Override
	protected void doHandler() {
		doPostMvc();
	}

	protected void doPostMvc() {
		HttpHelperOptModel opts = new HttpHelperOptModel();
		opts.setShowDialog(false);

		// For any other type, postUrl stays null.
		if ("1".equals(type)) {
			// 请假
			postUrl = "viewLeaveResult";
		} else if ("2".equals(type)) {
			// 加班
			postUrl = "viewOvertimeResult";
		}

		HttpHelper.postMVC3(postUrl, null, new MvcCallback() {

			@Override
			public void onSuccess(Object object, JSONObject result) {
				// These locals hide the status-code fields of the same names, so inside onSuccess
				// the names refer to the JSON groups, while the doLayoutData4 methods still pass
				// the string codes.
				JSONObject jsonObject = result.getJSONObject("data");
				JSONObject notSubmitted = jsonObject.getJSONObject("notSubmitted");
				JSONObject inReview = jsonObject.getJSONObject("inReview");
				JSONObject approved = jsonObject.getJSONObject("approved");
				JSONObject rejected = jsonObject.getJSONObject("rejected");

				// Sections are appended in this call order: not submitted, in review, approved,
				// rejected.
				doLayoutData4NotSubmitted(notSubmitted.getIntValue("count"),
						ListUtil.toListMap(notSubmitted.getJSONArray("array")));
				doLayoutData4InReview(inReview.getIntValue("count"),
						ListUtil.toListMap(inReview.getJSONArray("array")));
				doLayoutData4Approved(approved.getIntValue("count"),
						ListUtil.toListMap(approved.getJSONArray("array")));
				doLayoutData4Rejected(rejected.getIntValue("count"),
						ListUtil.toListMap(rejected.getJSONArray("array")));
			}

			@Override
			public void onNoNetworkAccess() {
			}

			@Override
			public void onFailure(String msg, int status) {
			}

		}, $context, opts);
	}

	private void doLayoutData4NotSubmitted(int count, List<Map<String, Object>> list) {
		_doLayoutData(notSubmitted, count, list);
	}

	private void doLayoutData4InReview(int count, List<Map<String, Object>> list) {
		_doLayoutData(inReview, count, list);
	}

	private void doLayoutData4Approved(int count, List<Map<String, Object>> list) {
		_doLayoutData(approved, count, list);
	}

	private void doLayoutData4Rejected(int count, List<Map<String, Object>> list) {
		_doLayoutData(rejected, count, list);
	}

	@SuppressLint("InflateParams")
	private void _doLayoutData(String mold, int count, final List<Map<String, Object>> list) {
		View view = $li.inflate(R.layout.raw_leave_holiday_detail, null);
		llContainer.addView(view);

		String title = null;
		if (inReview.equals(mold)) {
			title = "审批中";
		} else if (notSubmitted.equals(mold)) {
			title = "尚未提交";
		} else if (rejected.equals(mold)) {
			title = "未通过审核";
		} else if (approved.equals(mold)) {
			title = "已批准";
		}

		TextView rowMoreView = (TextView) view.findViewById(R.id.row_more);
		((TextView) view.findViewById(R.id.row_title)).setText(title + "(" + count + ")");

		ListView listView = (ListView) view.findViewById(R.id.row_list);
		listView.setAdapter(getAdapter(list, mold));

		DataModel dm = new DataModel(mold, title);
		rowMoreView.setTag(dm);

		// The "more" link reacts to taps only when the group has entries; otherwise it is greyed
		// out and does nothing.
		if (count > 0) {
			rowMoreView.setOnClickListener(rowMoreClick);
		} else {
			rowMoreView.setTextColor(Color.parseColor("#e0e0e0"));
		}

		final String _title = title;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> item = list.get(position);

				if (getActivity() instanceof BaseHolidayActivity) {
					Bundle bundle = new Bundle();
					bundle.putString("row_title", _title);

					// Leave entries pass "leaveId", and any other type passes the entry's "otId"
					// under "order_id".
					if ("1".equals(type)) {
						bundle.putString("leaveId", item.get("leaveId").toString());
					} else {
						bundle.putString("order_id", item.get("otId").toString());
					}

					bundle.putString("__type_", type);
					((BaseHolidayActivity) getActivity()).switchFragment(HolidayApprovalDetailFragment.class, bundle);
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private SimpleAdapter getAdapter(final List<Map<String, Object>> data, final String type) {
		// No from/to mapping is given because getView fills the row itself and reuses views
		// through ViewHolder.
		return new SimpleAdapter($context, data, R.layout.item_leave_holiday_detail_child1, null, null) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Map<String, Object> item = data.get(position);
				ViewHolder holder;

				if (convertView == null) {
					holder = new ViewHolder();
					convertView = $li.inflate(R.layout.item_leave_holiday_detail_child1, null);

					holder.tvTime = (TextView) convertView.findViewById(R.id.child_time);
					holder.tvContent = (TextView) convertView.findViewById(R.id.child_content);
					holder.tvAction = (TextView) convertView.findViewById(R.id.child_action);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.tvTime.setText((String) item.get("start"));
				holder.tvContent.setText((String) item.get("span"));

				String action = null;

				// Only not-submitted rows show the "马上提交" (submit now) label; in-review and
				// approved rows show empty text, and rejected rows get a null action.
				if (inReview.equals(type)) {
					action = "";
				} else if (notSubmitted.equals(type)) {
					action = "马上提交";
				} else if (approved.equals(type)) {
					action = "";
				}

				holder.tvAction.setText(action);

				return convertView;
			}
		};
	}

	/**
	 * The tag set in _doLayoutData supplies the section's status code and title to the full-list
	 * fragment.
	 */
	View.OnClickListener rowMoreClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() instanceof BaseHolidayActivity) {
				DataModel dm = (DataModel) v.getTag();

				Bundle bundle = new Bundle();
				bundle.putString("row_title", dm.getTitle());
				bundle.putString("type", dm.getType());
				bundle.putString("__type_", type);

				((BaseHolidayActivity) getActivity()).switchFragment(ViewMoreLeavesFragment.class, bundle);
			}
		}
	};

	/**
	 * Pairs a section's status code with its title for the "more" link's tag.
	 */
	static class DataModel {
		public DataModel(String type, String title) {
			this.type = type;
			this.title = title;
		}

		private String type;
		private String title;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	static class ViewHolder {
		TextView tvTime;
		TextView tvContent;
		TextView tvAction;
	}
}
