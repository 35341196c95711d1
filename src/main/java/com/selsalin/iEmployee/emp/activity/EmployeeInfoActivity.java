/*
 * Shows an employee's info screen from its layout. When an emp_id extra is present, meaning
 * another employee is being viewed, the privacy-information fragment is hidden.
 */
package com.selsalin.iEmployee.emp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talvoto.common.activity.CustomFragmentActivity;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;

public class EmployeeInfoActivity extends CustomFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doView();
		Fragment pif = $fragmentManager.findFragmentById(R.id.fragment_privacy_info);
		String empId = $bundle.getString("emp_id");
		if (!ObjectUtil.isEmpty(empId)) {
			// The privacy fragment stays visible only when emp_id is empty.
			$fragmentTransaction.hide(pif);
		}
		// The commit runs in both cases, so the hide takes effect whenever it was queued.
		$fragmentTransaction.commit();
	}

	protected void doView() {
		setContentView(R.layout.activity_emp_employeeinfo);
	}
}
