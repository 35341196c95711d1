/*
 * Shows a full list of leave or overtime records and opens an approval detail screen when a row is
 * tapped. doHandler reads "__type_" and the row title from the bundle, turns the row's link into a
 * back link, and posts to "viewMoreLeaves" when the type is "1" or to "viewMoreOvertime"
 * otherwise. Each successful response replaces data, builds a new adapter over it, and attaches
 * the click listener. A tap reads the same data list, so row positions line up. The bundle's
 * separate "type" value is only forwarded as the request parameter.
 */
package com.selsalin.iEmployee.leave.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * 查看更多
 */
public class ViewMoreLeavesFragment extends BFragment {
	ListView lvContainer = null;
	TextView tvRowTitle, tvRowMore;
	List<Map<String, Object>> data;
	String type = null;

	@SuppressLint("InflateParams")
	MvcCallback callback = new MvcCallback() {
		@Override
		public void onSuccess(Object object, JSONObject result) {
			// data is replaced on every success; lvContainerItemClick indexes this same list.
			data = ListUtil.toLm(object);

			// Rows show each record's start and span, using the ViewHolder declared in
			// HolidayDetailFragment.
			SimpleAdapter adapter = new SimpleAdapter($context, data, R.layout.item_leave_holiday_detail_child1, null, null) {
				public View getView(int position, View convertView, ViewGroup parent) {
					Map<String, Object> m = data.get(position);

					HolidayDetailFragment.ViewHolder holder;
					if (convertView == null) {
						holder = new HolidayDetailFragment.ViewHolder();
						convertView = $li.inflate(R.layout.item_leave_holiday_detail_child1, null);
						holder.tvTime = (TextView) convertView.findViewById(R.id.child_time);
						holder.tvContent = (TextView) convertView.findViewById(R.id.child_content);
						convertView.setTag(holder);

					} else {
						holder = (HolidayDetailFragment.ViewHolder) convertView.getTag();
					}

					holder.tvTime.setText((String) m.get("start"));
					holder.tvContent.setText((String) m.get("span"));

					return convertView;
				}
			};

			lvContainer.setAdapter(adapter);
			// Rows have no click listener until the first successful response.
			lvContainer.setOnItemClickListener(lvContainerItemClick);
		}

		@Override
		public void onNoNetworkAccess() {
		}

		@Override
		public void onFailure(String msg, int status) {
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.raw_leave_holiday_detail, container, false);
	}

	@Override
	protected void doView() {
		super.doView();
		lvContainer = (ListView) findViewById(R.id.row_list);
		tvRowTitle = (TextView) findViewById(R.id.row_title);
		tvRowMore = (TextView) findViewById(R.id.row_more);
	}

	@Override
	protected void doListener() {
		super.doListener();
		tvRowMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "more" link becomes a back link, closing this list through the activity's
				// back handling.
				getActivity().onBackPressed();
			}
		});
	}

	@Override
	protected void doHandler() {
		super.doHandler();
		// "__type_" selects the endpoint and which id is passed on a tap; the bundle's "type" key
		// is a different value that is sent as the request parameter.
		type = $bundle.getString("__type_");

		tvRowMore.setText($res.getString(R.string.link_back));
		tvRowTitle.setText($bundle.getString("row_title"));

		doPostMvc();
	}

	AdapterView.OnItemClickListener lvContainerItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, Object> m = data.get(position);

			// Taps are ignored unless the host activity is a BaseHolidayActivity, which performs
			// the fragment switch.
			if (getActivity() instanceof BaseHolidayActivity) {
				Bundle bundle = new Bundle();
				bundle.putString("row_title", m.get("span").toString());
				// Type "1" passes leaveId; any other type passes otId under the key "order_id".
				if ("1".equals(type)) {
					bundle.putString("leaveId", m.get("leaveId").toString());
				} else {
					bundle.putString("order_id", m.get("otId").toString());
				}

				((BaseHolidayActivity) getActivity()).switchFragment(HolidayApprovalDetailFragment.class, bundle);
			}
		}
	};

	private void doPostMvc() {
		HttpHelperOptModel opts = new HttpHelperOptModel();
		opts.setShowDialog(false);
		JSONObject params = new JSONObject();
		// The bundle's "type" value is forwarded as-is; it may be null if the caller did not set
		// it.
		params.put("type", $bundle.getString("type"));

		// The request runs without a progress dialog, and its result goes to the shared callback
		// field.
		HttpHelper.postMVC3("1".equals(type) ? "viewMoreLeaves" : "viewMoreOvertime", params, callback, $context, opts);
	}

}
