/*
 * Shows a searchable list of employees fetched from the "mobile/searchMobileApprovalEmpList"
 * endpoint, each row with photo, name, position and mobile number. The parameterless doPost loads
 * the list by sending null params, while pressing Enter in the search box with a non-empty keyword
 * sends that keyword as worknoOrEmpName. Each successful response replaces mData and refreshes the
 * adapter, and getConvertView binds each entry into a recycled row through ViewHolder.
 */
package com.selsalin.iEmployee.quit.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ListUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.activity.SpinnerActivity;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.listener.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

public class ApproverInfoActivity extends SpinnerActivity {
	EditText etSearch = null;

	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void doView() {
		setContentView(R.layout.activity_quit_approver_info);
		mListView = (ListView) findViewById(R.id.quit_approver_info_listview);
		etSearch = (EditText) findViewById(R.id.quit_approver_info_search);

		// Built once here and reused for every photo load in getConvertView.
		options = getBuilder().build();
	}

	@Override
	protected void doListener() {
		super.doListener();
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String keyword = etSearch.getText().toString();

				// Only the key-down of Enter with non-empty text triggers a search and is
				// consumed; all other keys, and the key-up, return false so the EditText still
				// handles them.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && !ObjectUtil.isEmpty(keyword)) {
						JSONObject params = new JSONObject();
						params.put("worknoOrEmpName", keyword);
						doPost(params);

						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void doPost() {
		doPost(null);
	}

	private void doPost(JSONObject params) {
		HttpHelper.postMvc("mobile/searchMobileApprovalEmpList", params, new MvcCallback() {
			@Override
			public void onSuccess(Object object, JSONObject response) {
				// Clearing before adding makes each response replace the list instead of appending
				// to it.
				mData.clear();
				mData.addAll(ListUtil.toListMap(ListUtil.toJSONArray(object)));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNoNetworkAccess() {
			}

			@Override
			public void onFailure(String message, int status) {
			}
		}, this, null);
	}

	@Override
	protected View getConvertView(Context context, int position, View convertView, ViewGroup parent) {
		@SuppressWarnings("unchecked")
		Map<String, Object> empInfo = mData.get(position);

		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is given; the ViewHolder constructor
		// stores itself as the view's tag, which the else branch reads back.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_quit_emp_info, null);
			viewHolder = new ViewHolder(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_username.setText((String) empInfo.get("empName"));
		viewHolder.tv_position.setText((String) empInfo.get("positionName"));
		viewHolder.tv_telphone.setText((String) empInfo.get("mobile"));
		// The photo URL is the configured base path followed directly by the entry's photoUrl,
		// with no separator added between them.
		$imageLoader.displayImage(HttpHelper.getHttpConfig(this).getBasePath() + empInfo.get("photoUrl"), viewHolder.iv_head, options, animateFirstListener);

		// Text colour is set to white on every bind, whether the row is new or recycled.
		int whiteColor = getResources().getColor(R.color.white);
		viewHolder.tv_username.setTextColor(whiteColor);
		viewHolder.tv_position.setTextColor(whiteColor);
		viewHolder.tv_telphone.setTextColor(whiteColor);

		return convertView;
	}

	class ViewHolder {
		public ImageView iv_head;

		public TextView tv_username;
		public TextView tv_position;
		public TextView tv_telphone;

		public ViewHolder(View convertView) {
			iv_head = (ImageView) convertView.findViewById(R.id.emp_info_headphoto);
			tv_username = (TextView) convertView.findViewById(R.id.emp_info_username);
			tv_position = (TextView) convertView.findViewById(R.id.emp_info_position);
			tv_telphone = (TextView) convertView.findViewById(R.id.emp_info_telphone);

			convertView.setTag(this);
		}
	}
}
