/*
 * Base activity whose onCreate gathers shared state (resources, inflater, a caching image loader,
 * a Handler, the launch bundle and title) and then runs subclass hooks in a fixed order:
 * onBeforeCreate, onBeforeDo, doView, doListener, doHandler, doAfterInit. The bundle is stored
 * back in BApplication under "__bundle_", so a later screen started without extras reuses it. Each
 * instance is registered with ActivityManager on create and unregistered on destroy. An
 * ACTION_DOWN outside a focused EditText hides the soft keyboard.
 */
package com.talvoto.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talvoto.common.application.BApplication;
import com.talvoto.common.help.SystemBarTintManagerHelper;
import com.talvoto.common.manager.ActivityManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class BActivity extends Activity {
	// app context
	protected Context $context = this;

	SystemBarTintManager systemBarTint;

	protected DisplayImageOptions.Builder $builder;

	protected String $title;

	protected Activity $act = this;

	// app resources
	protected Resources $res = null;

	// xml layout inflat
	protected LayoutInflater $li = null;

	// extra bundle
	protected Bundle $bundle = null;

	// handler
	protected Handler $handler = null;

	// image loader
	protected ImageLoader $imageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so $bundle, $res and the other fields set below are still
		// null here; only $context and $act, set at construction, are usable.
		onBeforeCreate();

		super.onCreate(savedInstanceState);

		// regist activity
		ActivityManager.getInstance().regist($act);

		// get bundle passed by previous
		$bundle = getIntent().getExtras();

		// get resources
		$res = getResources();

		// inflater
		$li = LayoutInflater.from($context);

		// image options
		$builder = getBuilder();

		// image loader
		$imageLoader = ImageLoader.getInstance();

		// handler
		$handler = new Handler();

		// check
		// 1. if bundle come from activity
		// 2. if bundle come from application,which set by fragment or other
		// activity
		if ($bundle == null) {
			$bundle = (Bundle) BApplication.getInstance().get("__bundle_");

			// With no extras and nothing stored by an earlier screen, an empty Bundle lets later
			// getString calls return null instead of throwing.
			if ($bundle == null) {
				$bundle = new Bundle();
			}
		}

		// fetch title
		$title = $bundle.getString("__title_");

		// A "__title_" extra overrides the manifest label and becomes the window title; otherwise
		// $title copies the current label.
		if ($title == null) {
			$title = getTitle().toString();
		} else {
			setTitle($title);
		}

		// image loader configration
		$imageLoader.init(ImageLoaderConfiguration.createDefault($act));

		// do something before process
		onBeforeDo();

		// doView must build the content before doListener wires it and doHandler fills it;
		// doAfterInit runs after the bundle is published to BApplication.
		doView();
		doListener();
		doHandler();

		// put bundle to application
		BApplication.getInstance().set("__bundle_", $bundle);

		doAfterInit();
	}

	protected void onBeforeCreate() {

	}

	/**
	 * do something before process actionBar create
	 */
	protected void onBeforeDo() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// un regist activity
		ActivityManager.getInstance().unregist($act);
	}

	protected abstract void doView();

	protected abstract void doHandler();

	protected void doListener() {

	}

	protected void doAfterInit() {

	}

	protected SystemBarTintManager getSystemBarTint() {
		if (systemBarTint == null) {
			systemBarTint = SystemBarTintManagerHelper.newInstance(this);
		}
		return systemBarTint;
	}

	/**
	 * Called from onCreate, so an override changes the image options; each call replaces $builder
	 * with a fresh memory-and-disc caching builder.
	 */
	public DisplayImageOptions.Builder getBuilder() {
		$builder = new DisplayImageOptions.Builder();

		$builder = $builder.cacheInMemory(true).cacheOnDisc(true);

		return $builder;
	}

	// touch hide keyboard
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(ev);
		} else {
			// Other actions take the same path as the platform's own dispatch: the window first,
			// then onTouchEvent if nothing consumed the event.
			if (getWindow().superDispatchTouchEvent(ev)) {
				ret = true;
			} else {
				ret = onTouchEvent(ev);
			}
		}

		return ret;
	}

	/**
	 * Example: an EditText at (100, 200) sized 300x50 spans x 100..400 and y 200..250; a tap at
	 * (150, 220) returns false, one at (150, 300) returns true. The bounds are strict, so a tap
	 * exactly on x=100 counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}

		// 如果焦点不是EditText则忽略
		return false;
	}
}
