/*
 * Shows the details of one attendance exception record. doView binds the text views. doHandler
 * posts the recordId from the arguments to mobileLeave/getRegisterInfoById and fills the views
 * from the data field of the reply. The success callback writes into the fields set in doView, so
 * they must be bound by the time the reply arrives.
 */
package com.selsalin.iEmployee.sign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.manager.inter.MvcCallback;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.iEmployee.sign.R;
import com.selsalin.iEmployee.sign.constant.AbnormalAttendanceConstant;
import com.selsalin.iEmployee.sign.model.AbnormalAttendanceModel;
import com.renvitix.ad.base.fragment.BFragment;
import com.renvitix.base.util.DateUtil;

/**
 * 类功能说明 已允许的异常
 * 
 */
public class AbnormalAttendanceAllowedFragment extends BFragment {
	TextView tvAbnormalReason;
	TextView tvNormalContent;
	TextView tvAbnormalContent;
	TextView tvReasonDetail;
	TextView tvApprovaler;
	TextView tvApprovalTime;
	TextView tvApprovalDetail;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sign_abnormal_attendance_allowed, container, false);
	}
	
	@Override
	protected void doView() {
		super.doView();
		tvAbnormalReason=findView(R.id.sign_abnormal_reasion);
		tvNormalContent=findView(R.id.sign_normal_content);
		tvAbnormalContent=findView(R.id.sign_abnormal_content);
		tvReasonDetail=findView(R.id.sign_abnormal_reasion_detail);
	}
	@Override
	protected void doHandler(Bundle bundle) {
		super.doHandler(bundle);
		JSONObject params = new JSONObject();
		// If the arguments lack recordId, getString yields null and the request carries null.
		params.put("recordId",bundle.getString("recordId"));
		HttpHelper.postMvc("mobileLeave/getRegisterInfoById",params,new MvcCallback(){
			@Override
			public void onSuccess(Object object, JSONObject response) {
				AbnormalAttendanceModel model = JSONObject.parseObject(response.getString("data"),AbnormalAttendanceModel.class);
				// The reason line lists the exception labels, for example 位置 for LOCAL_ERR.
				tvAbnormalReason.setText(AbnormalAttendanceConstant.getAttendanceExceptionDetail(getActivity(), model.getResultDesc()));
				tvNormalContent.setText(model.getNormalDate()+" "+model.getNormalAddr());
				// The timestamp is in seconds and is multiplied by 1000; the formatted time is
				// joined to the address with no separator, for example 09-01 08:30 directly
				// followed by the address.
				tvAbnormalContent.setText(DateUtil.getDate(model.getRegDateTime()*1000L,"MM-dd HH:mm")+model.getRegAddr());
				tvReasonDetail.setText(model.getReason());
			}
			@Override
			public void onNoNetworkAccess() {
				
			}
			@Override
			public void onFailure(String message, int code) {
				
			}
		}, getActivity(), null);
	}
}
