/*
 * Hosts a single fragment and, once initialization finishes, tints the status bar with the
 * status_bar colour.
 */
package com.selsalin.bas.activity;

import com.selsalin.bas.helper.SystemBarTintManagerHelper;
import com.selsalin.base.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 单个Fragment容器，自轮容器UI
 * 
 */
public class BSingleCFrgmentActivity extends
		com.renvitix.ad.base.activity.BSingleCFrgmentActivity {
	private SystemBarTintManager systemBarTint;

	@Override
	protected void afterInit() {
		getSystemBarTint().setStatusBarTintResource(R.color.status_bar);
	}

	protected SystemBarTintManager getSystemBarTint() {
		// The tint manager is built lazily from the current activity on the first call, then
		// reused on later calls.
		if (systemBarTint == null)
			systemBarTint = SystemBarTintManagerHelper
					.newInstance(getActivity());
		return systemBarTint;
	}

}
