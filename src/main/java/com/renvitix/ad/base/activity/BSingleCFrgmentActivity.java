/*
 * Hosts one fragment whose class is named in the intent extras, creating it by reflection only on
 * a fresh start and placing it in the frame layout.
 */
package com.renvitix.ad.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renvitix.ad.base.R;

/**
 * 单个Fragment容器，自轮容器UI
 *
 * Hosts the fragment named in "__cls_name_", with the extras as its arguments, in a plain
 * container without a title bar; the fragment brings its own bar.
 */
public class BSingleCFrgmentActivity extends FragmentActivity {

	public static final String KEY_FRAGMENT_CLASSNAME = "__cls_name_";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_module_framelayout);
		// after a restart the fragment manager restores the fragment itself
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			try {
				// The class needs a public no-argument constructor; the whole extras Bundle, class
				// name included, becomes its arguments.
				Fragment fragment = (Fragment) Class.forName(
						bundle.getString(KEY_FRAGMENT_CLASSNAME)).newInstance();
				fragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.base_module_framelayout, fragment).commit();
			} catch (ClassNotFoundException e) {
				// On any of these failures the container stays empty and the activity remains
				// open.
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		// commit is asynchronous, so the fragment's view may not exist yet when afterInit runs.
		afterInit();
	}

	protected void afterInit() {
	}

	public Activity getActivity() {
		return this;
	}
}
