/*
 * Base Activity whose onCreate runs a fixed sequence of empty hooks for subclasses, so a subclass
 * sets its layout in doView before doListeners and doHandler look up views.
 */
package com.renvitix.ad.base.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 基础Activity
 *
 * onCreate runs init: doView, doListeners, doHandler(the intent extras), afterInit.
 */
public class BActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
	}

	protected void init(Bundle savedInstanceState) {
		doView();
		doListeners();
		// The Bundle comes from the launching intent every time, also after a restart, and is
		// never null.
		doHandler(getBundle(savedInstanceState));
		afterInit();
	}

	protected void doView() {
	}

	protected void doListeners() {
	}

	protected void doHandler(Bundle bundle) {
	}

	protected void afterInit() {
	}

	/**
	 * @return the intent extras, or an empty Bundle when there are none
	 */
	protected Bundle getBundle(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		return bundle != null ? bundle : new Bundle();
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * An Activity is itself a Context.
	 */
	public Context getContext() {
		return this;
	}

	public View getViewById(int id) {
		return findViewById(id);
	}
}
