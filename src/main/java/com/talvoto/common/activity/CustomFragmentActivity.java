/*
 * Fragment-hosting activity that repeats the base setup (registration, image loader, bundle
 * fallback through BApplication "__bundle_", keyboard hiding) and builds the custom action bar
 * directly in onCreate. replaceFragment swaps fragments into a container, caching one
 * FragmentModel per class so an instance is reused unless forced. startActivity wraps the caller's
 * listener to add the colour and title extras. Subclasses adjust it through
 * onCreateCustomActionBar and doAfterInit, which runs last in onCreate.
 */
package com.talvoto.common.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvoto.common.R;
import com.talvoto.common.application.BApplication;
import com.talvoto.common.constant.ActivityConstant;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.ActivityHelper;
import com.talvoto.common.help.SystemBarTintManagerHelper;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.help.model.ActivityHelperOpt;
import com.talvoto.common.manager.ActivityManager;
import com.talvoto.common.model.CustomActionBarOption;
import com.talvoto.common.model.FragmentModel;
import com.talvoto.common.util.ObjectUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

public class CustomFragmentActivity extends FragmentActivity {
	// app context
	protected Context $context = this;

	protected DisplayImageOptions.Builder $builder;
	protected Bundle $bundle;

	// image loader
	protected ImageLoader $imageLoader = null;

	// xml layout inflat
	protected LayoutInflater $li = null;

	private String bgColor;

	SystemBarTintManager systemBarTint;

	/**
	 * Set to true just before onBackPressed when the home icon is clicked, so an override of
	 * onBackPressed can tell that path from the back key.
	 */
	protected boolean isForce = false;

	/**
	 * action bar custom layout resId
	 */
	protected Integer customActionBarResId = null;
	private View actionBarView;
	private TextView tvTitle = null;

	protected Resources $res;

	/**
	 * Keyed by cls.toString(), e.g. "class com.example.HomeFragment"; entries are never removed,
	 * so one model per class lives as long as the activity.
	 */
	private Map<String, FragmentModel> map = new HashMap<String, FragmentModel>();

	protected FragmentManager $fragmentManager;

	protected FragmentTransaction $fragmentTransaction;

	/**
	 * Class last passed to replaceFragment; a repeat call with it is ignored unless forced.
	 */
	Class<?> lastCls = null;

	protected BFragment bFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// regist activity
		ActivityManager.getInstance().regist(this);

		// image options
		$builder = new DisplayImageOptions.Builder();
		$builder = $builder.cacheInMemory(true).cacheOnDisc(true);

		// image loader
		$imageLoader = ImageLoader.getInstance();

		// image loader configration
		$imageLoader.init(ImageLoaderConfiguration.createDefault($context));

		// inflater
		$li = LayoutInflater.from($context);

		// get resources
		$res = getResources();

		// get bundle and check bundle from actiivty or application
		$bundle = getIntent().getExtras();
		if ($bundle == null) {
			$bundle = (Bundle) BApplication.getInstance().get("__bundle_");

			if ($bundle == null) {
				$bundle = new Bundle();
			}
		}

		bgColor = $bundle.getString("__bgcolor_");

		String title = $bundle.getString("__title_");

		// An empty or missing title falls back to the activity label; it is shown only in the
		// custom bar, not set as the window title.
		if (ObjectUtil.isEmpty(title)) {
			title = getTitle().toString();
		}

		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			// default action bar settings
			customActionBarResId = R.layout.default_actionbar_custom;

			CustomActionBarOption cabo = new CustomActionBarOption();
			cabo.setResId(customActionBarResId);

			// when use custom layout,the option must be set
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			// if set custom layout resId
			if (onCreateCustomActionBar(cabo)) {
				// setCustomView runs only when onCreateCustomActionBar returns true.
				customActionBarResId = cabo.getResId();

				actionBar.setCustomView(customActionBarResId);
			}

			// Read even when onCreateCustomActionBar returned false, in which case nothing was set
			// here and the view may be null.
			actionBarView = actionBar.getCustomView();
		}

		// Without a custom view (onCreateCustomActionBar returned false) the bar is left as it is.
		if (actionBarView != null) {
			if (!ObjectUtil.isEmpty(bgColor)) {
				// A malformed colour string makes Color.parseColor throw and aborts onCreate.
				actionBarView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgColor)));

				actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgColor)));
			}

			actionBarView.setAlpha(ActivityConstant.VALUE_BG_ALPHA);

			tvTitle = (TextView) actionBarView.findViewById(R.id.title);
			ImageView ivIcon = (ImageView) actionBarView.findViewById(R.id.home);

			if (tvTitle != null) {
				tvTitle.setText(title);
			}

			if (ivIcon != null) {
				ivIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						isForce = true;
						onBackPressed();
					}
				});
			}
		}

		BApplication.getInstance().set("__bundle_", $bundle);

		$fragmentManager = getSupportFragmentManager();
		$fragmentTransaction = $fragmentManager.beginTransaction();

		doAfterInit();
	}

	/**
	 * Trace: the first call with A caches A's model, builds an instance and commits; a second call
	 * with A returns at once; after a call with B, a call with A reuses the cached A instance.
	 * force=true rebuilds the instance even for the current class.
	 */
	public void replaceFragment(Class<?> cls, int resId, boolean force) {
		if (lastCls == cls && !force) {
			return;
		}

		lastCls = cls;

		FragmentModel fm = map.get(cls.toString());

		if (fm == null) {
			fm = new FragmentModel(null, cls, $bundle);
			map.put(cls.toString(), fm);
		}

		bFragment = fm.getInstance();

		// A new transaction each call, because a committed transaction cannot be committed again.
		$fragmentTransaction = $fragmentManager.beginTransaction();

		if (bFragment == null || force) {
			fm.setInstance(BFragment.newInstance(fm.getCls(), $bundle));
		}

		bFragment = fm.getInstance();
		// Each replace hands the current $bundle to the fragment, a reused instance included.
		bFragment.setArguments($bundle);
		$fragmentTransaction.replace(resId, bFragment).commit();
	}

	public void setTitle(String title) {
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	public String getBgColor() {
		return bgColor;
	}

	public boolean onCreateCustomActionBar(CustomActionBarOption cabo) {
		return cabo.getResId() != null;
	}

	protected View getActionBarView() {
		return actionBarView;
	}

	/**
	 * A null opt becomes empty options. The wrapper's doCreate puts "__bgcolor_" (opt's colour,
	 * else this activity's) and "__title_" (opt's title, possibly null), then calls listener,
	 * which must be non-null because it is invoked without a check.
	 */
	public void startActivity(Class<?> cls, final OnIntentListener listener, ActivityHelperOpt opt) {
		if (opt == null) {
			opt = new ActivityHelperOpt();
		}

		final ActivityHelperOpt options = opt;

		ActivityHelper.startActivity($context, cls, new OnIntentListener() {
			@Override
			public void doCreate(Intent intent) {
				String color = options.getBgColor();
				if (color == null) {
					color = getBgColor();
				}

				String title = options.getTitle();

				intent.putExtra("__bgcolor_", color);

				intent.putExtra("__title_", title);

				listener.doCreate(intent);
			}
		}, opt);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// un regist activity
		ActivityManager.getInstance().unregist(this);
	}

	// touch hide keyboard
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Same logic as BActivity: an ACTION_DOWN outside a focused EditText hides the keyboard
		// before normal dispatch.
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
			if (getWindow().superDispatchTouchEvent(ev)) {
				ret = true;
			} else {
				ret = onTouchEvent(ev);
			}
		}

		return ret;
	}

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

	/**
	 * Tints the status bar with the bundle colour, if one was given; runs after the fragment
	 * manager is ready.
	 */
	protected void doAfterInit() {
		if (!ObjectUtil.isEmpty(bgColor)) {
			getSystemBarTint().setStatusBarTintColor(Color.parseColor(bgColor));
		}
	}

	protected SystemBarTintManager getSystemBarTint() {
		if (systemBarTint == null) {
			systemBarTint = SystemBarTintManagerHelper.newInstance(this);
		}
		return systemBarTint;
	}
}
