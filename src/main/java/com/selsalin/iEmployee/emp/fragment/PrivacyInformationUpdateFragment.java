/*
 * Fragment whose view is just an inflated layout, with no data or listeners bound.
 */
package com.selsalin.iEmployee.emp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvoto.common.fragment.BFragment;
import com.selsalin.R;

/**
 * 隐私信息更新
 */
public class PrivacyInformationUpdateFragment extends BFragment {

	/**
	 * Selected by BaseUpdateActivity under KEY_PRIVACY_INFO; it only inflates its layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_emp_privacy_information_update, container, false);
	}
}
