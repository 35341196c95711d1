/*
 * Lists pay periods and opens the payroll detail for the one tapped. doHandler posts
 * "getPeriodList" with no parameters, keeps the result in lmData and builds one row and divider
 * per period showing its period and salary fields. Every row carries its JSON object as tag, and
 * tableRowClick starts DetailPayActivity with that period's period_id as a string extra, which
 * DetailPayActivity reads back to build its own request.
 */
package com.selsalin.iEmployee.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.activity.CustomActionBarActivity;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.manager.inter.MvcCallback;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;

@SuppressLint("InflateParams")
public class HistoryPayActivity extends CustomActionBarActivity {
	private TableLayout tlContainer;

	private JSONArray lmData = null;
	/**
	 * Written by each row click before startActivity, so doCreate reads the clicked row's
	 * period_id.
	 */
	JSONObject tag;
	View.OnClickListener tableRowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			tag = (JSONObject) v.getTag();
			
			startActivity(DetailPayActivity.class, tag.getString("period"), new OnIntentListener() {

				@Override
				public void doCreate(Intent intent) {
					intent.putExtra("period_id", tag.getString("period_id"));
				}
			});
		}
	};

	@Override
	protected void doView() {
		super.doView();
		setContentView(R.layout.activity_pay_history);
		tlContainer = (TableLayout) findViewById(R.id.container);
	}

	@Override
	protected void doHandler() {
		super.doHandler();

		HttpHelper.postMVC("getPeriodList", null, new MvcCallback() {

			@Override
			public void onSuccess(Object object, JSONObject response) {
				// Serializing and reparsing converts the callback's object into a JSONArray, which
				// is also kept in lmData.
				lmData = JSONArray.parseArray(JSON.toJSONString(object));
				doTableLayout(lmData);
			}

			@Override
			public void onNoNetworkAccess() {
			}

			@Override
			public void onFailure(String message, int status) {
			}
		}, $context);
	}

	private void doTableLayout(JSONArray lmData) {
		// A null array adds no rows.
		if (lmData != null) {
			for (int i = 0, len = lmData.size(); i < len; i++) {
				JSONObject object = lmData.getJSONObject(i);
				View tableRow = $li.inflate(R.layout.item_pay_history, null);
				((TextView) tableRow.findViewById(R.id.peroid)).setText(object.getString("period"));
				((TextView) tableRow.findViewById(R.id.real_pay)).setText(object.getString("salary"));
				tableRow.setTag(object);
				tableRow.setOnClickListener(tableRowClick);
				tlContainer.addView(tableRow);

				View line = new View($context);
				// Height is 2 pixels, giving a thin full-width separator after each row.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
				line.setLayoutParams(params);
				tlContainer.addView(line);
			}
		}
	}
}
