/*
 * Shows the payroll items for one period as table rows and opens a drill-down screen for items
 * that have sub-entries. doHandler posts "getPayroll", adding a period_id when one was passed in,
 * and doTablelayout builds one row plus a divider per returned item. Rows whose child_item2 array
 * is non-empty carry the item as their tag and share tableRowClick, which hands that array to
 * DetailSocialActivity as a JSON string extra named "data".
 */
package com.selsalin.iEmployee.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.activity.CustomActionBarActivity;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.iEmployee.socical.activity.DetailSocialActivity;

@SuppressLint("InflateParams")
public class DetailPayActivity extends CustomActionBarActivity {
	private TableLayout tlContainer;

	/**
	 * Set by each row click and read later inside doCreate, so it must already hold the clicked
	 * item when startActivity runs.
	 */
	JSONObject selectedItem = null;
	View.OnClickListener tableRowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedItem = (JSONObject) v.getTag();

			startActivity(DetailSocialActivity.class, selectedItem.getString("name"), new OnIntentListener() {

				@Override
				public void doCreate(Intent intent) {
					intent.putExtra("data", JSON.toJSONString(selectedItem.getJSONArray("child_item2")));
				}
			});
		}
	};

	@Override
	protected void doView() {
		super.doView();
		setContentView(R.layout.empty_tablelayout);
		tlContainer = (TableLayout) findViewById(R.id.container_tablelayout);
	}

	@Override
	protected void doHandler() {
		super.doHandler();

		String period_id = $bundle.getString("period_id");
		final JSONObject params;
		// An empty or missing period_id sends the request with null params; otherwise the string
		// is converted with Integer.valueOf, which throws NumberFormatException on non-numeric
		// text such as "3a".
		if (ObjectUtil.isEmpty(period_id)) {
			params = null;
		} else {
			params = new JSONObject();
			params.put("period_id", Integer.valueOf(period_id));
		}

		HttpHelper.postMVC("getPayroll", params, new MvcCallback() {

			@Override
			public void onSuccess(Object object, JSONObject response) {
				// Serializing and reparsing turns whatever object the callback delivers into a
				// JSONArray.
				JSONArray lmData = JSONArray.parseArray(JSON.toJSONString(object));
				doTablelayout(lmData);
			}

			@Override
			public void onNoNetworkAccess() {
			}

			@Override
			public void onFailure(String message, int status) {
			}
		}, $context);
	}

	private void doTablelayout(JSONArray array) {
		for (int i = 0, len = array.size(); i < len; i++) {
			JSONObject item = array.getJSONObject(i);
			boolean flag = item.getJSONArray("child_item2").size() > 0;

			View tableRow = $li.inflate(R.layout.item_pay_history, null);
			((TextView) tableRow.findViewById(R.id.peroid)).setText(item.getString("name"));
			((TextView) tableRow.findViewById(R.id.real_pay)).setText(item.getString("amount"));
			((ImageView) tableRow.findViewById(R.id.arrow)).setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
			// The arrow is made INVISIBLE rather than GONE, so it keeps its space in the row
			// layout, and only rows with sub-entries get the tag and click listener.
			if (flag) {
				tableRow.setTag(item);
				tableRow.setOnClickListener(tableRowClick);
			}
			tlContainer.addView(tableRow);

			View line = new View($context);
			// A full-width view 2 pixels high is appended after every row as a separator.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
			line.setLayoutParams(params);
			tlContainer.addView(line);
		}
	}
}
