/*
 * Builds a three-column table from a JSON array. The array comes from a "data" string in the
 * bundle when that string is not empty, and otherwise from a "getSocSecurityDetail" request keyed
 * by the bundle's "period_id". doTableLayout needs tlContainer, which doView sets.
 */
package com.selsalin.iEmployee.socical.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.activity.CustomActionBarActivity;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;

@SuppressLint("InflateParams")
public class DetailSocialActivity extends CustomActionBarActivity {
	TableLayout tlContainer = null;

	@Override
	protected void doView() {
		super.doView();
		setContentView(R.layout.activity_social_detail);
		tlContainer = (TableLayout) findViewById(R.id.container);
	}

	@Override
	protected void doHandler() {
		super.doHandler();
		String periodId = $bundle.getString("period_id");
		String data = $bundle.getString("data");
		if (!ObjectUtil.isEmpty(data)) {
			JSONArray array = JSONArray.parseArray(data);
			doTableLayout(array);
		} else {
			JSONObject params = new JSONObject();
			// The id is sent as a number, so periodId must be a decimal integer string, because
			// Integer.valueOf throws NumberFormatException on null or any other text.
			params.put("period_id", Integer.valueOf(periodId));
			HttpHelper.postMVC("getSocSecurityDetail", params,
					new MvcCallback() {
						@Override
						public void onSuccess(Object object, JSONObject result) {
							// The response object is serialized and parsed again to get a
							// JSONObject, and its child_item2 array holds the rows.
							JSONObject o = JSON.parseObject(JSON
									.toJSONString(object));
							JSONArray array = o.getJSONArray("child_item2");
							doTableLayout(array);
						}

						@Override
						public void onNoNetworkAccess() {

						}

						@Override
						public void onFailure(String msg, int status) {

						}
					}, $context);
		}
	}

	private void doTableLayout(JSONArray array) {
		int len = array.size();
		for (int i = 0; i < len; i++) {
			JSONObject object = array.getJSONObject(i);
			// The row is inflated without a parent, hence the InflateParams suppression. Each
			// element adds two children, a row and a 2-pixel divider, so 3 elements add 6 views,
			// all appended after whatever the table already holds.
			View tableRow = $li.inflate(R.layout.item_social_detail, null);
			((TextView) tableRow.findViewById(R.id.cell1))
					.setText(object.getString("name"));
			((TextView) tableRow.findViewById(R.id.cell2))
					.setText(object.getString("amountPerson"));
			((TextView) tableRow.findViewById(R.id.cell3))
					.setText(object.getString("amountCompany"));
			tlContainer.addView(tableRow);
			View line = new View($context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
			line.setLayoutParams(params);
			tlContainer.addView(line);
		}
	}
}
