/*
 * Hosts one edit fragment chosen by the "type" string in the incoming bundle. The type is looked
 * up in a map that links each KEY_ constant to an update fragment class, and that fragment is
 * placed into the empty frame layout.
 */
package com.selsalin.iEmployee.emp.activity;

import android.os.Bundle;

import com.talvoto.common.activity.CustomFragmentActivity;
import com.talvoto.common.model.CustomActionBarOption;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.iEmployee.emp.fragment.BaseInfoUpdateFragment;
import com.selsalin.iEmployee.emp.fragment.EmployeeinfoUpdateFragment;
import com.selsalin.iEmployee.emp.fragment.LaborContractUpdateFragment;
import com.selsalin.iEmployee.emp.fragment.PrivacyInformationUpdateFragment;

import java.util.HashMap;
import java.util.Map;

public class BaseUpdateActivity extends CustomFragmentActivity {

	/**
	 * These keys are the accepted "type" extras; callers such as the info fragments pass them when
	 * they start this activity.
	 */
	public static String KEY_PRIVACY_INFO = "privacy_info";
	public static String KEY_EMPLOYEE_INFO = "employee_info";
	public static String KEY_LABOR_INFO = "labor_contract";
	public static String KEY_BASE_INFO = "base_info";

	/**
	 * The map is static, but each onCreate replaces it with a new one, so it is only filled after
	 * this activity has been created at least once.
	 */
	public static Map<String, Class<?>> map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_framelayout);

		map = new HashMap<String, Class<?>>();
		map.put(KEY_EMPLOYEE_INFO, EmployeeinfoUpdateFragment.class);
		map.put(KEY_PRIVACY_INFO, PrivacyInformationUpdateFragment.class);
		map.put(KEY_LABOR_INFO, LaborContractUpdateFragment.class);
		map.put(KEY_BASE_INFO, BaseInfoUpdateFragment.class);

		// With an empty or absent type, no fragment is added and the frame stays empty.
		String type = $bundle.getString("type");
		if (!ObjectUtil.isEmpty(type)) {
			// The final false is passed to replaceFragment as its third argument.
			replaceFragment(map.get(type), R.id.container_framelayout, false);
		}
	}

	@Override
	public boolean onCreateCustomActionBar(CustomActionBarOption cabo) {
		// Delegates to the base class unchanged.
		return super.onCreateCustomActionBar(cabo);
	}
}
