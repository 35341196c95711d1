/*
 * Runs the overtime application form, where the start and end times are picked in
 * DateTimeActivity, checked by doValidateTime and sent as "applyOvertime". doView binds the
 * widgets, doListener attaches the click handlers, and doHandler hides the all-day checkbox and
 * sets the date pattern. Save and submit both go through doSaveOrSubmit, which reads the
 * starttime, endtime and validate fields that doValidateTime writes, then disables the buttons and
 * calls doSubmit, which subclasses can override. getApprovers loads an approver list into a
 * dialog, and that dialog's confirm button submits with the chosen approver's empId.
 */
package com.selsalin.iEmployee.overtime.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.DialogHelper;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.DateUtil;
import com.talvoto.common.util.ListUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.iEmployee.leave.activity.DateTimeActivity;

import java.text.ParseException;
import java.util.Date;

public class OvertimeApplyFragment extends BFragment {

	
	CheckBox cbAllday;
	EditText etStarttime, etEndtime, etReason;
	EditText etTemptime;
	Button bSubmit, bSave;
	String starttime, endtime, temptime;

	/**
	 * Holds the approvers in the same order as the labels in mItems, so a spinner position indexes
	 * both.
	 */
	JSONArray sLeaderData;
	String sLeaderId = null;
	String []mItems;
	
	ArrayAdapter<String> sLeaderAdapter;
	AlertDialog adApproval;
	
	/**
	 * Request code that onActivityResult matches against the date picker's result.
	 */
	private static int SELECT_DATE = 1001;
	/**
	 * Static, so every instance of this fragment shares it; doHandler and etTimeClick both set it
	 * to "yyyy.MM.dd HH:mm".
	 */
	private static String pattern = null;
	
	/**
	 * Result of the latest doValidateTime run, read by doSaveOrSubmit.
	 */
	boolean validate;
	
	/**
	 * Builds one label per approver as empName(workNo), so a worker "Li" with work number "0012"
	 * shows as "Li(0012)". It then shows a dialog with a spinner of these labels. On network
	 * failure nothing is shown.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	MvcCallback getApproversCallback = new MvcCallback() {
		@Override
		public void onSuccess(Object object, JSONObject result) {
			sLeaderData = ListUtil.toJSONArray(object);
			mItems = new String[sLeaderData.size()];
			for(int i=0,len=sLeaderData.size();i<len;i++) {
				JSONObject json = sLeaderData.getJSONObject(i);
				mItems[i] = json.getString("empName") + "(" + json.getString("workNo") + ")";
			}
			
			sLeaderAdapter = new ArrayAdapter<String>($context,android.R.layout.simple_spinner_item, mItems);
			AlertDialog.Builder builder = new AlertDialog.Builder($context);
			View modelView = $li.inflate(R.layout.model_leave_apply_spinner, null);
			adApproval = builder.setView(modelView)
					.setTitle("请选择：")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming submits rather than saves; empid is added only if the
							// spinner has reported a selection.
							doSaveOrSubmit(false);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							adApproval.dismiss();
						}
					}).create();
			adApproval.show();
			((TextView)modelView.findViewById(R.id.spinner_filedname)).setText("审批人:");
			sLeader = (Spinner) modelView.findViewById(R.id.spinner_content);
			sLeader.setOnItemSelectedListener(sLeaderSelected);
			sLeader.setAdapter(sLeaderAdapter);
		}
		@Override
		public void onNoNetworkAccess() {}
		@Override
		public void onFailure(String msg, int statusCode) {}
	};
	
	CompoundButton.OnCheckedChangeListener cbAlldayCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				doValidateTime();
			}
		}
	};
	
	View.OnClickListener etTimeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Remembers which time field was tapped, so onActivityResult writes the picked value
			// back into that same field.
			etTemptime = (EditText) v;
			Intent intent = new Intent();
			pattern = "yyyy.MM.dd HH:mm";
			intent.setClass($context, DateTimeActivity.class);
			intent.putExtra("__default_value_", etTemptime.getText().toString());
			intent.putExtra("__pattern_", pattern);
			startActivityForResult(intent, SELECT_DATE, (com.talvoto.common.help.model.ActivityHelperOpt) null);
		}
	};

	Spinner sLeader;
	AdapterView.OnItemSelectedListener sLeaderSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The position maps straight into sLeaderData because mItems was filled in the same
			// order.
			sLeaderId = sLeaderData.getJSONObject(position).getString("empId");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Submit passes isSave false and Save passes true; this flag also chooses the success
			// message in doSubmit.
			if (v == bSubmit) {
				doSaveOrSubmit(false);
			} else if (v == bSave) {
				doSaveOrSubmit(true);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_overtime_apply, container, false);
	}

	@Override
	protected void doView() {
		super.doView();
		
		View actionView = findViewById(R.id.action_1);
		// The shared layout may not contain action_1, so it is hidden only when it is found.
		if(actionView!=null) actionView.setVisibility(View.GONE);
		
		cbAllday = (android.widget.CheckBox) findViewById(R.id.overtime_apply_allday);
		etStarttime = (android.widget.EditText) findViewById(R.id.overtime_apply_starttime);
		etEndtime = (android.widget.EditText) findViewById(R.id.overtime_apply_endtime);
		etReason = (android.widget.EditText) findViewById(R.id.overtime_apply_reason);
		bSubmit = (android.widget.Button) findViewById(R.id.overtime_apply_submit);
		bSave = (android.widget.Button) findViewById(R.id.overtime_apply_save);
	}

	@Override
	protected void doListener() {
		super.doListener();
		
		etStarttime.setOnClickListener(etTimeClick);
		etEndtime.setOnClickListener(etTimeClick);
		bSubmit.setOnClickListener(buttonClick);
		bSave.setOnClickListener(buttonClick);
	}

	@Override
	protected void doHandler() {
		// With the checkbox hidden, cbAllday.isChecked() stays false unless code changes it, so
		// the same-day correction in doValidateTime is skipped.
		cbAllday.setVisibility(View.GONE);
		pattern =  "yyyy.MM.dd HH:mm";
		ViewHelper.prohibitionFocus(etStarttime, etEndtime);
	}
	
	protected void getApprovers(){
		JSONObject params = new JSONObject();
		HttpHelperOptModel opts = new HttpHelperOptModel();
		opts.setShowDialog(false);
		HttpHelper.postMVC3("getApprovers", params, getApproversCallback, $context, opts);
	}
	
	protected void doSaveOrSubmit(boolean isSave) {
		doValidateTime();
		if(validate){
			JSONObject params = new JSONObject();
			params.put("isSave", isSave);
			params.put("reason", etReason.getText().toString().trim());
			// Joins the times with "-", giving "yyyy.MM.dd HH:mm-yyyy.MM.dd HH:mm";
			// OvertimeModifyFragment splits the span on this character.
			params.put("span", starttime + "-" + endtime);
			if(sLeaderId != null) params.put("empid", sLeaderId);
			// Both buttons stay disabled until doSubmit's callback re-enables them on failure or
			// no network; on success the screen is left instead.
			clickable(false);
			doSubmit(params);
		}
	}
	
	protected void doSubmit(JSONObject params){
		// Read back from params so the anonymous callback can pick the save or apply message.
		final boolean isSave = params.getBooleanValue("isSave");
		HttpHelper.postMVC3("applyOvertime", params, new MvcCallback() {
			@Override
			public void onSuccess(Object object, JSONObject result) {
				ToastHelper.show($context, isSave ? "保存成功!" : "申请成功,等待审批!");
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
	
	void clickable(boolean flag){
		bSave.setClickable(flag);
		bSubmit.setClickable(flag);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or any other request code leaves the fields unchanged.
		if(resultCode == Activity.RESULT_OK && requestCode== SELECT_DATE) {
			Bundle bundle = data.getExtras();
			// The picker returns its text under the "value" extra; validation then runs again at
			// once so errors show before submitting.
			etTemptime.setText(bundle.getString("value"));
			doValidateTime();
		}
	}
	
	private void doValidateTime() {
		etStarttime.setError(null);
		etEndtime.setError(null);
		// Cleared errors and fresh reads ensure that no message from an earlier run is left on a
		// field.
		starttime = etStarttime.getText().toString();
		endtime = etEndtime.getText().toString();
		EditText etTemp = null;
		validate = true;
		try {
			// End is checked after start, so when both fields are empty only the end field gets
			// the required-field error.
			if(ObjectUtil.isEmpty(starttime)) etTemp = etStarttime; 
			if(ObjectUtil.isEmpty(endtime)) etTemp = etEndtime; 
			if(etTemp!=null){
				etTemp.setError("此项为必填项!");
				validate = false;
			}else{
				// Uses the same rule as the empty check: if both fields fail to parse with
				// pattern, only the end field is marked.
				if(!DateUtil.isValidate(starttime, pattern)) etTemp = etStarttime;
				if(!DateUtil.isValidate(endtime, pattern)) etTemp = etEndtime;
				if(etTemp!=null){
					etTemp.setError("日期格式不正确");
					validate = false;
				}else{
					// When the two times fall on different days, the end time is moved onto the
					// start date and keeps its own clock time, and the user is told by toast.
					if(cbAllday.isChecked()) {
						Date dStarttime = DateUtil.s2d(starttime, pattern);
						Date dEndtime = DateUtil.s2d(endtime, pattern);
						if(!DateUtil.isSameDay(dStarttime, dEndtime)) {
							Date dTemptime = DateUtil.toAppoint(dEndtime, dStarttime.getYear(), dStarttime.getMonth(), dStarttime.getDate());
							etEndtime.setText(DateUtil.d2s(dTemptime, pattern));
							ToastHelper.showLong($context, "系统检测到您加班为一整天,结束时间 已自动更正为同一天.");
						}
					}
					// Read again because the all-day step may have rewritten the end field.
					starttime = etStarttime.getText().toString();
					endtime = etEndtime.getText().toString();
					// An end earlier than start makes this run invalid and offers a swap;
					// confirming only exchanges the two fields, so the user must press save or
					// submit again.
					if(DateUtil.isBefore(endtime, starttime, pattern)){
						validate = false;
						DialogHelper.show($context, null, "系统检测到开始时间晚于结束时间,是否置换两个时间?", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// temptime holds the old start so the two values can be exchanged.
								temptime = starttime;
								starttime = endtime;
								endtime = temptime;
								etStarttime.setText(starttime);
								etEndtime.setText(endtime);
							}
						}, null);
					}
					// Identical strings, such as both at the same minute, are rejected because an
					// overtime span must have length.
					if (starttime.equals(endtime)){
						etEndtime.setError("结束时间应晚于开始时间!");
						validate = false;
					}
				}
			}
			
		} catch (ParseException e1) {
			// A parse failure is only logged, and validate keeps the value it had when the
			// exception was thrown.
			e1.printStackTrace();
		}
	}
}
