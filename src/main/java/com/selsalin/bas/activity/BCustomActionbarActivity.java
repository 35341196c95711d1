/*
 * Custom action bar activity that, after init, sets the status bar to half alpha and tints it with
 * R.color.status_bar, using one SystemBarTintManager built on the first getSystemBarTint call.
 */
package com.selsalin.bas.activity;

import com.selsalin.bas.helper.SystemBarTintManagerHelper;
import com.selsalin.base.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BCustomActionbarActivity extends
		com.renvitix.ad.base.activity.BCustomActionbarActivity {

	SystemBarTintManager systemBarTint;

	@Override
	protected void afterInit() {
		getSystemBarTint().setStatusBarAlpha(0.5f);
		getSystemBarTint().setStatusBarTintResource(R.color.status_bar);
	}

	protected SystemBarTintManager getSystemBarTint() {
		if (systemBarTint == null)
			systemBarTint = SystemBarTintManagerHelper.newInstance(getActivity());
		return systemBarTint;
	}

}
