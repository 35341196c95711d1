/*
 * Shows an employee's labor contracts as label/value rows and opens the edit screen with the same
 * data. doView looks up the table and edit icon in the host activity, and doHandler posts
 * getEmpContracts without a loading dialog. On success the callback turns the reply into a
 * JSONArray and hands it to doLayoutData. doLayoutData fills the table and stores the array as the
 * edit icon's tag. ivEditInfoClick reads that tag when clicked. On failure or no network nothing
 * is drawn and the edit icon gets no listener.
 */
package com.selsalin.iEmployee.emp.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.iEmployee.emp.activity.BaseUpdateActivity;

public class LaborContractFragment extends BFragment{

	TableLayout tlContaienr;
	ImageView ivEditInfo;

	/**
	 * Serializing the reply and parsing it again gives a JSONArray whatever type the helper passed
	 * in. The failure handlers are empty, so the table stays blank.
	 */
	MvcCallback getEmpContractsCallback = new MvcCallback() {

		@Override
		public void onSuccess(Object object, JSONObject result) {
			JSONArray array = JSONArray.parseArray(JSON.toJSONString(object));
			doLayoutData(array);
		}

		@Override
		public void onNoNetworkAccess() {
		}

		@Override
		public void onFailure(String msg, int status) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_emp_labor_contract, container, false);
	}

	@Override
	protected void doView() {
		// The views are found through getActivity(), so they must be in the host activity's layout
		// once this fragment's view is attached.
		tlContaienr = (TableLayout) getActivity().findViewById(R.id.container_f);
		ivEditInfo = (ImageView) getActivity().findViewById(R.id.edit_labor);
	}

	@Override
	protected void doHandler() {
		// emp_id is sent only when it is present and not empty; otherwise params stays null.
		String empId = $bundle.getString("emp_id");
		JSONObject params = null;
		if (!ObjectUtil.isEmpty(empId)) {
			params = new JSONObject();
			params.put("emp_id", empId);
		}
		HttpHelperOptModel opts = new HttpHelperOptModel();
		opts.setShowDialog(false);
		HttpHelper.postMVC2("getEmpContracts", params,
				getEmpContractsCallback, $context, opts);
	}
	
	@SuppressLint("InflateParams")
	private void doLayoutData(JSONArray array) {
		// Each pair is a display label and the JSON key whose value goes beside it. One table row
		// is made per pair for each contract, in this order.
		String[][] filedKey = {
				{ "合同类型", "period_type" },
				{ "合同代码", "contract_no" },
				{ "合同有效期", "contract_period" },
				{ "试用期", "probation" },
				{ "签订次数", "sign_count" } };
		int len = array.size();
		for (int i = 0; i < len; i++) {
			JSONObject json = array.getJSONObject(i);
			// Probation is rewritten for display: an empty value becomes "无", and a value "P" with
			// a sign date D becomes "P(转正日:D)".
			String probation = json.getString("probation");
			String signContractDate = json.getString("sign_contract_date");
			if(ObjectUtil.isEmpty(probation)){
				probation = "无";
			}else{
				probation += (ObjectUtil.isEmpty(signContractDate) ? "" : ("(转正日:" + signContractDate + ")"));
			}
			// A sign_count of 2 is shown as "第2次". These rewrites change the objects inside the
			// array, so the edit screen later receives the display text.
			json.put("sign_count", String.format("第%1$s次", json.getString("sign_count")));
			json.put("probation", probation);
			int lenJ = filedKey.length;
			for (int j = 0; j < lenJ; j++) {
				String fileName = filedKey[j][0];
				String key = filedKey[j][1];
				View trView = $li.inflate(R.layout.item_emp_common, null);
				TextView tvFiledName = (TextView) trView.findViewById(R.id.filedname);
				TextView tvValue = (TextView) trView.findViewById(R.id.value);
				tvFiledName.setText(fileName);
				tvValue.setText(json.getString(key));
				tlContaienr.addView(trView);
			}
			// A divider goes between contracts and not after the last one. For example, three
			// contracts give 15 rows and 2 dividers.
			if(i != (len-1))
			{
				View child = $li.inflate(R.layout.dividing_line, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (
						   LinearLayout.LayoutParams.MATCH_PARENT,
						   1);
				child.setLayoutParams(params);
				tlContaienr.addView(child);

				// The margins are set after addView, once the divider has its 1-pixel-high layout
				// params.
				ViewHelper.setMargins(child, 0, 5, 0, 5);
			}
		}
		// The icon is wired only after data arrives, and the tag carries the array to the click
		// handler.
		ivEditInfo.setTag(array);
		ivEditInfo.setOnClickListener(ivEditInfoClick);
	}
	
	View.OnClickListener ivEditInfoClick = new View.OnClickListener() {
		// The anonymous OnIntentListener below reads this field, which is filled from the view tag
		// on each click.
		JSONArray array = null;
		@Override
		public void onClick(View v) {
			array = (JSONArray) v.getTag();
			startActivity(BaseUpdateActivity.class,
					new OnIntentListener() {
						@Override
						public void doCreate(Intent intent) {
							intent.putExtra("__title_", $res.getString(R.string.labor_contract) + "-" + $res.getString(R.string.modify));
							intent.putExtra("data", JSON.toJSONString(array));
							intent.putExtra("type",
									BaseUpdateActivity.KEY_LABOR_INFO);
						}
					}, null);
		}
	};
}
