/*
 * Caches the window's action bar in onBeforeDo and gives doView and doHandler empty bodies.
 */
package com.talvoto.common.activity;

import android.app.ActionBar;

/**
 * BActivity with the window's action bar in $actionBar, set before subclasses build their bar in
 * onBeforeDo.
 */
public class BActionBarActivity extends BActivity {

	// null when the theme has no action bar
	protected ActionBar $actionBar;

	@Override
	protected void onBeforeDo() {
		super.onBeforeDo();

		$actionBar = getActionBar();
	}

	/**
	 * Empty, so a subclass without a view or handler step need not override these.
	 */
	@Override
	protected void doView() {
	}

	@Override
	protected void doHandler() {
	}
}
