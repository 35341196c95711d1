/*
 * Lists the remaining leave per leave type from the "getRemainLeaves" request, beneath a bold
 * header that shows the activity title. The list view, adapter and data list are fields inherited
 * from ChoiceBasePathFragment; this class creates the data list and adapter and attaches them. The
 * adapter delegates each row to this fragment's getView override through $fragment. doDataHandler
 * is the entry point that starts the request, and a successful response copies rows into
 * adapterData and refreshes the adapter.
 */
package com.selsalin.iEmployee.leave.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ListUtil;
import com.selsalin.R;
import com.selsalin.bas.fragment.ChoiceBasePathFragment;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * 剩余假期
 */
public class SurplusHolidaysFragment extends ChoiceBasePathFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.empty_scroll_listview, container, false);
	}

	@Override
	protected void doListener() {
	}

	@Override
	protected void doHandler() {
		TextView tvHeader = new TextView($context);
		tvHeader.setPadding(10, 15, 0, 10);
		tvHeader.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvHeader.setText(getActivityTitle());
		// The header is added before setAdapter, which ListView required for header views before
		// API level 19.
		lvContainer.addHeaderView(tvHeader);

		adapterData = new ArrayList<>();

		adapter = new SimpleAdapter($context, adapterData, R.layout.item_leave_fragment_surplus_holiday, null, null) {
			public View getView(int position, View convertView, ViewGroup parent) {
				// Row building is forwarded to the fragment's own getView override below.
				return $fragment.getView(position, convertView, parent);
			}
		};

		lvContainer.setAdapter(adapter);

		doDataHandler();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = $li.inflate(R.layout.item_leave_fragment_surplus_holiday, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each row shows leaveName as the title and remain as the content, both cast directly to
		// String.
		Map<String, Object> m = adapterData.get(position);
		holder.tvTitle.setText((String) m.get("leaveName"));
		holder.tvContent.setText((String) m.get("remain"));
		return convertView;
	}

	@Override
	public void doDataHandler() {
		doPostMvc();
	}

	private void doPostMvc() {
		HttpHelperOptModel opts = new HttpHelperOptModel();
		opts.setShowDialog(false);
		HttpHelper.postMVC3("getRemainLeaves", null, new MvcCallback() {
			@Override
			public void onSuccess(Object object, JSONObject result) {
				// The converted list is copied into adapterData, the list the adapter was built
				// on, so notifying the adapter shows the new rows.
				ListUtil.copyTo(ListUtil.toLm(object), adapterData);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNoNetworkAccess() {
			}

			@Override
			public void onFailure(String msg, int status) {
			}
		}, $context, opts);
	}

	/**
	 * Holds the title and content views of a recycled row, stored in its tag.
	 */
	static class ViewHolder {
		TextView tvTitle, tvContent;
	}
}
