/*
 * Base fragment that runs its init hooks from onActivityCreated, after the fragment's view has
 * been created; findView casts the result to whatever View type the caller assigns it to,
 * unchecked.
 */
package com.renvitix.ad.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 基础Fragment
 *
 * Once the view exists and the activity is created, it runs beforeInit, doView, doListeners,
 * doHandler(the arguments, or an empty Bundle) and afterInit. findViewById and findView search
 * the fragment's own view.
 */
public class BFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		beforeInit();
		doView();
		doListeners();
		doHandler(getArguments() != null ? getArguments() : new Bundle());
		afterInit();
	}

	protected void beforeInit() {
	}

	protected void doView() {
	}

	protected void doListeners() {
	}

	protected void doHandler(Bundle bundle) {
	}

	protected void afterInit() {
	}

	public View findViewById(int id) {
		// getView is null before onCreateView and after onDestroyView, so calls outside that
		// window throw NullPointerException.
		return getView().findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	public Fragment getFragment() {
		return this;
	}
}
