/*
 * Shows an employee's employment details. doHandler posts "getEmpEmployInfo" without a progress
 * dialog, sending emp_id only when one was given. The success callback formats the fields into the
 * text views. It then enables the edit icon, which opens BaseUpdateActivity in employee-info mode
 * with the response as JSON data.
 */
package com.selsalin.iEmployee.emp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.iEmployee.emp.activity.BaseUpdateActivity;

public class EmployeeinfoFragment extends BFragment {

	private TextView tvEmployeeInfo, tvRzrq, tvProbation, tvEmployEntity, tvEmployeeType, tvWorkStatus, tvWorkCity,
			tvDepartment, tvPositionName, tvFirstWorkDate, tvSocialWorkAge, tvWorkAge;

	private ImageView ivEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_emp_employeeinfo, container, false);
	}

	@Override
	protected void doView() {
		tvEmployeeInfo = (TextView) findViewById(R.id.employee_info_f);
		tvRzrq = (TextView) findViewById(R.id.rzrq);
		tvProbation = (TextView) findViewById(R.id.probation);
		tvEmployEntity = (TextView) findViewById(R.id.employ_entity);
		tvEmployeeType = (TextView) findViewById(R.id.employee_type);
		tvWorkStatus = (TextView) findViewById(R.id.work_status);
		tvWorkCity = (TextView) findViewById(R.id.work_city);
		tvDepartment = (TextView) findViewById(R.id.department);
		tvPositionName = (TextView) findViewById(R.id.position_name);
		tvFirstWorkDate = (TextView) findViewById(R.id.first_work_date);
		tvSocialWorkAge = (TextView) findViewById(R.id.social_work_age);
		tvWorkAge = (TextView) findViewById(R.id.work_age);

		ivEdit = (ImageView) findViewById(R.id.edit_emp_info);
	}

	@Override
	protected void doHandler() {
		String empId = $bundle.getString("emp_id");
		JSONObject object = null;

		HttpHelperOptModel opt = new HttpHelperOptModel();
		// Turns off the progress dialog for this request.
		opt.setShowDialog(false);
		// Without an emp_id the body is null, and the request carries no employee id.
		if (!ObjectUtil.isEmpty(empId)) {
			object = new JSONObject();
			object.put("emp_id", empId);
		}
		HttpHelper.postMVC2("getEmpEmployInfo", object, callback, $context, opt);
	}

	MvcCallback callback = new MvcCallback() {

		@Override
		public void onSuccess(Object object, JSONObject result) {
			// A JSON round trip turns the untyped result into a JSONObject.
			JSONObject o = JSONObject.parseObject(JSON.toJSONString(object)); // 员工信息

			StringBuffer empInfo = new StringBuffer();
			String employType = o.getString("employ_type");
			String probation = o.getString("probation");
			String positiveDate = o.getString("positive_date");
			String socialWorkAge = o.getString("social_work_age");
			String workAge = o.getString("work_age");

			// The summary is "type,status" when a type exists, or just the status otherwise. For
			// example, "Full-time" and "Active" give "Full-time,Active".
			if (!ObjectUtil.isEmpty(employType)) {
				empInfo.append(employType);
			}
			if (empInfo.length() > 0) {
				empInfo.append(",");
			}
			empInfo.append(o.getString("work_status"));

			{
				// A missing probation value becomes "0", and a missing positive date becomes "无".
				// For example, empty fields render as "0个月,转正日:无".
				if (ObjectUtil.isEmpty(probation)) {
					probation = "0";
				}
			}

			{
				if (ObjectUtil.isEmpty(positiveDate)) {
					positiveDate = "无";
				}
			}

			{
				// The year suffix is added only to non-empty values. For example, "3" becomes
				// "3年", while an empty value stays empty.
				if (!ObjectUtil.isEmpty(socialWorkAge)) {
					socialWorkAge += "年";
				}
			}

			{
				if (!ObjectUtil.isEmpty(workAge)) {
					workAge += "年";
				}
			}

			tvEmployeeInfo.setText(empInfo);
			tvRzrq.setText(o.getString("onboard_date"));
			tvProbation.setText(probation + "个月" + ",转正日:" + positiveDate);
			tvEmployEntity.setText(o.getString("employ_entity"));
			tvEmployeeType.setText(o.getString("employee_type"));
			tvWorkStatus.setText(o.getString("work_status"));
			tvWorkCity.setText(o.getString("work_city"));
			tvDepartment.setText(o.getString("department"));
			tvPositionName.setText(o.getString("position_name"));
			tvFirstWorkDate.setText(o.getString("first_work_date"));
			tvSocialWorkAge.setText(socialWorkAge);
			tvWorkAge.setText(workAge);
			// The tag holds the raw result object, not the parsed copy. The listener is attached
			// only after a successful load, so the edit icon has no listener before data arrives.
			ivEdit.setTag(object);
			ivEdit.setOnClickListener(ivEditClick);
		}

		@Override
		public void onNoNetworkAccess() {

		}

		@Override
		public void onFailure(String msg, int status) {

		}
	};

	View.OnClickListener ivEditClick = new View.OnClickListener() {
		JSONObject json;

		@Override
		public void onClick(View v) {
			json = (JSONObject) v.getTag();
			startActivity(BaseUpdateActivity.class, new OnIntentListener() {

				@Override
				public void doCreate(Intent intent) {
					// The title is passed through the "__title_" extra, and the ActivityHelperOpt
					// argument is null.
					intent.putExtra("__title_",
							$res.getString(R.string.employee_information) + "-" + $res.getString(R.string.modify));
					intent.putExtra("type", BaseUpdateActivity.KEY_EMPLOYEE_INFO);
					intent.putExtra("data", JSON.toJSONString(json));
				}
			}, null);
		}
	};


}
