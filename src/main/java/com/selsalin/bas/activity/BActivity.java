/*
 * Base activity that tints the status bar after the superclass's afterInit hook and gives
 * subclasses one loading dialog, created lazily. It also hides the soft keyboard when a press
 * starts while ViewHelper.isFocusEditText accepts the focused view and the event.
 */
package com.selsalin.bas.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selsalin.bas.helper.SystemBarTintManagerHelper;
import com.selsalin.bas.widget.LoadingDialog;
import com.selsalin.base.R;
import com.renvitix.ad.base.helper.ViewHelper;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 基础Activity。
 * 
 */
public class BActivity extends com.renvitix.ad.base.activity.BActivity {
	SystemBarTintManager systemBarTint;
	LoadingDialog dialog;

	@Override
	protected void afterInit() {
		// The alpha is set before the tint colour, which leaves the status bar half transparent.
		getSystemBarTint().setStatusBarAlpha(0.5f);
		getSystemBarTint().setStatusBarTintResource(R.color.status_bar);
	}

	protected SystemBarTintManager getSystemBarTint() {
		if (systemBarTint == null)
			systemBarTint = SystemBarTintManagerHelper.newInstance(getActivity());
		return systemBarTint;
	}
	
	/**
	 * There is one dialog per activity, built on first use, and showLoadingDialog and
	 * hideLoadingDialog always act on that same instance.
	 */
	protected LoadingDialog getLoadingDialog() {
		if (dialog == null)
			dialog = new LoadingDialog(getContext());
		return dialog;
	}
	
	protected void showLoadingDialog(CharSequence text) {
		getLoadingDialog().setText(text);
		getLoadingDialog().show();
	}
	
	protected void hideLoadingDialog() {
		getLoadingDialog().dismiss();
	}

	/**
	 * 点击空白区域隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the start of a press can hide the keyboard, and that event is then dispatched
		// normally through the superclass.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ViewHelper.isFocusEditText(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other events skip the superclass dispatch: the window's views get them first, and
		// onTouchEvent sees them only when none of those views consumed them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);

	}
}
