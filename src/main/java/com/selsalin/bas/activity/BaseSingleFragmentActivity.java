/*
 * Activity that shows one fragment, named in the extras under KEY_FRAGMENT_CLASSNAME, inside an
 * empty frame layout. The layout is set first because the container must exist before the fragment
 * is placed.
 */
package com.selsalin.bas.activity;

import android.os.Bundle;

import com.talvoto.common.activity.CustomFragmentActivity;
import com.selsalin.R;

/**
 * 单Fragment 独立显示容器
 */
public class BaseSingleFragmentActivity extends CustomFragmentActivity {
	/**
	 * This key differs from the one BSingleFrgmentActivity uses, so intents built for one activity
	 * are not read by the other.
	 */
	public static final String KEY_FRAGMENT_CLASSNAME = "__classname_";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doSetContentView();
		doReplaceFragment();

	}

	/**
	 * 设置ContentView
	 */
	protected void doSetContentView() {
		setContentView(R.layout.empty_framelayout);
	}

	/**
	 * 融合具体Fragment
	 */
	protected void doReplaceFragment() {
		String cls = $bundle.getString(KEY_FRAGMENT_CLASSNAME);
		try {
			Class<?> cCls = Class.forName(cls);
			replaceFragment(cCls, R.id.container_framelayout, false);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 后退事件处理
	 */
	@Override
	public void onBackPressed() {
		if (bFragment.onBackPressed() || isForce)
			super.onBackPressed();
	}

}
