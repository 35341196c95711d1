/*
 * Reuses the overtime application form to edit an existing record. doHandler first runs the parent
 * setup, then fills the fields from the "modify_data" JSON in the fragment's bundle and keeps its
 * otId. doSubmit sends the same parameters plus otId to "updateOvertime" instead of
 * "applyOvertime".
 */
package com.selsalin.iEmployee.overtime.fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.selsalin.bas.help.HttpHelper;

public class OvertimeModifyFragment extends OvertimeApplyFragment {

	private String otId = null;
	
	@Override
	protected void doHandler() {
		// Called first so the parent's setup of pattern and the time fields runs before the fields
		// are filled.
		super.doHandler();
		JSONObject modifyData =  JSON.parseObject($bundle.getString("modify_data"));
		otId = modifyData.getString("otId");
		
		String reason = modifyData.getString("reason");
		
		// A span written by doSaveOrSubmit contains exactly one "-", because the pattern uses
		// dots, so it splits into start and end; any other shape leaves both time fields empty.
		String[] timeSlot = modifyData.getString("span").split("-");
		
		if(timeSlot.length==2) {
			etStarttime.setText(timeSlot[0].trim());
			etEndtime.setText(timeSlot[1].trim());
		}
		
		etReason.setText(reason);
	}
	
	@Override
	protected void doSubmit(JSONObject params){
		params.put("otId", otId);
		HttpHelper.postMVC3("updateOvertime", params, new MvcCallback() {
			@Override
			public void onSuccess(Object object, JSONObject result) {
				ToastHelper.show($context, "修改成功!");
				getActivity().onBackPressed();
			}
			@Override
			public void onNoNetworkAccess() {
				clickable(true);
			}
			@Override
			public void onFailure(String msg, int statusCode) {
				clickable(true);
			}
		}, $context, null);
	}
}
