/*
 * Lists pay periods in a table. doHandler posts "getSocSecurity" with no parameters and passes the
 * response, re-parsed as a JSON array, to doTableLayout. Each row shows one element's period and
 * salary, keeps that element as its view tag and opens DetailSocialActivity when tapped.
 */
package com.selsalin.iEmployee.socical.activity;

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
public class SocialPaymenActivity extends CustomActionBarActivity {
	TableLayout tlContainer = null;

	@Override
	protected void doView() {
		super.doView();
		setContentView(R.layout.activity_social_payment);
		tlContainer = (TableLayout) findViewById(R.id.container);
	}

	@Override
	protected void doHandler() {
		super.doHandler();
		HttpHelper.postMVC("getSocSecurity", null, new MvcCallback() {
			@Override
			public void onSuccess(Object object, JSONObject result) {
				// The callback's object is turned into JSON text and parsed back into a JSONArray
				// of row objects.
				doTableLayout(JSONArray.parseArray(JSON.toJSONString(object)));
			}

			@Override
			public void onNoNetworkAccess() {

			}

			@Override
			public void onFailure(String msg, int status) {

			}
		}, $context);
	}

	/**
	 * 生成TableLayout列表
	 * 
	 * @param lmData
	 */
	private void doTableLayout(JSONArray lmData) {
		int len = lmData.size();
		for (int i = 0; i < len; i++) {
			JSONObject object = lmData.getJSONObject(i);
			View tableRow = $li.inflate(R.layout.item_pay_history, null);
			((TextView) tableRow.findViewById(R.id.peroid)).setText(object
					.getString("period"));
			((TextView) tableRow.findViewById(R.id.real_pay)).setText(object
					.getString("salary"));

			// The tag carries the whole JSON element, so the click listener can read period and
			// period_id without looking the row up by position.
			tableRow.setTag(object);
			tableRow.setOnClickListener(tableRowClick);
			tlContainer.addView(tableRow);

			// A full-width view 2 pixels high separates the rows.
			View line = new View($context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
			line.setLayoutParams(params);
			tlContainer.addView(line);
		}
	}

	/**
	 * Set on each click so that the OnIntentListener created there can read the tapped row's
	 * period_id.
	 */
	JSONObject tag;
	/**
	 * Item内容点击事件，查看详情
	 */
	View.OnClickListener tableRowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			tag = (JSONObject) v.getTag();
			// period_id goes into the intent as a String extra, and DetailSocialActivity reads it
			// as a string and converts it with Integer.valueOf.
			startActivity(DetailSocialActivity.class,
					tag.getString("period"), new OnIntentListener() {
						@Override
						public void doCreate(Intent intent) {
							intent.putExtra("period_id",
									tag.getString("period_id"));
						}
					});
		}
	};
}
