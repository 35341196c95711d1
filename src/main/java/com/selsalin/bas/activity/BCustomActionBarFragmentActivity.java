/*
 * Custom action bar fragment activity that tints the status bar with R.color.status_bar after
 * init, through a SystemBarTintManager that getSystemBarTint creates lazily and keeps; it leaves
 * the status bar alpha unchanged.
 */
package com.selsalin.bas.activity;

import com.selsalin.bas.helper.SystemBarTintManagerHelper;
import com.selsalin.base.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 基础CustomActionBarFragmentActivity
 * 
 */
public class BCustomActionBarFragmentActivity extends
		com.renvitix.ad.base.activity.BCustomActionBarFragmentActivity {

	private SystemBarTintManager systemBarTint;

	@Override
	protected void afterInit() {
		getSystemBarTint().setStatusBarTintResource(R.color.status_bar);
	}

	protected SystemBarTintManager getSystemBarTint() {
		if (systemBarTint == null)
			systemBarTint = SystemBarTintManagerHelper.newInstance(getActivity());
		return systemBarTint;
	}
}
