/*
 * Base FragmentActivity with a custom title bar: onCreate runs the hooks in order, and the default
 * doHandler reads the extras and configures a TbarViewHelper that is created lazily in the
 * layout's bar container. The bar can only be built after doView has set the content view, which
 * the hook order guarantees for doHandler. A subclass that overrides doHandler must call super to
 * get the title, back view and colour applied.
 */
package com.renvitix.ad.base.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.renvitix.ad.base.R;
import com.renvitix.ad.base.constant.ActivityConstant;
import com.renvitix.ad.base.helper.TbarViewHelper;
import com.renvitix.base.util.ObjectUtil;

/**
 * 带自定义标题栏的FragmentActivity
 *
 * onCreate runs init: doView, doListeners, doHandler(the intent extras), afterInit. The layout
 * (set in doView by the subclass) holds the bar in R.id.custom_actionbar_container. doHandler
 * shows "__title_" (else the activity title), hides the back view unless "__back_allow_", and
 * colours the bar with "__bgcolor_" (an int; white means none).
 */
public class BCustomActionBarFragmentActivity extends FragmentActivity {

	/**
	 * Null until getTbarViewHelper is first called.
	 */
	protected TbarViewHelper tbarViewHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
	}

	protected void init(Bundle savedInstanceState) {
		doView();
		doListeners();
		doHandler(getBundle(savedInstanceState));
		afterInit();
	}

	protected void doView() {
	}

	protected void doListeners() {
	}

	protected void doHandler(Bundle bundle) {
		String title = bundle.getString(ActivityConstant.KEY_TITLE);
		// Color.WHITE doubles as the absent marker, so a bar cannot be coloured white through the
		// extras; any other int, such as Color.RED, becomes a ColorDrawable.
		int color = bundle.getInt(ActivityConstant.KEY_BGCOLOR, Color.WHITE);
		if (ObjectUtil.isEmpty(title) && getTitle() != null) {
			title = getTitle().toString();
		}
		getTbarViewHelper().setTitle(title);
		// getBoolean defaults to false, so a missing key hides the back view.
		if (!bundle.getBoolean(ActivityConstant.KEY_ALLOWBACK)) {
			getTbarViewHelper().hideBackView();
		}
		if (Color.WHITE != color) {
			getTbarViewHelper().setBackground(new ColorDrawable(color));
		}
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

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		// The cast is unchecked; a wrong target type fails with ClassCastException where the
		// result is assigned.
		return (T) findViewById(id);
	}

	/**
	 * Created on first use, after the layout has been set.
	 */
	public TbarViewHelper getTbarViewHelper() {
		// Called before a layout is set, findViewById finds no container and building the helper
		// fails.
		if (tbarViewHelper == null)
			tbarViewHelper = TbarViewHelper.newInstance(getActivity(),
					findViewById(R.id.custom_actionbar_container));
		return tbarViewHelper;
	}
}
