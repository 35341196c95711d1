/*
 * Fragment base that fills its protected fields in onActivityCreated and then runs doInit, which
 * calls doView, doListener and doHandler in that order for subclasses. $bundle combines the
 * fragment's arguments with the host Activity's Intent extras, and the title and background color
 * are read from it. When this fragment starts a new activity it passes its background color on
 * unless the options already carry one. A string-keyed listener map lets other code register
 * callbacks and fire one or all of them.
 */
package com.talvoto.common.fragment;

import static com.talvoto.common.constant.ActivityConstant.KEY_BGCOLOR;
import static com.talvoto.common.constant.ActivityConstant.KEY_TITLE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvoto.common.help.ActivityHelper;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.help.model.ActivityHelperOpt;
import com.talvoto.common.util.ObjectUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BFragment extends Fragment {

	protected ImageLoader $imageLoader = null;
	protected Context $context = null;
	protected Activity $act = null;
	protected Bundle $bundle = null;
	protected Handler $handler;
	protected LayoutInflater $li;
	protected Resources $res;
	protected String bgColor;
	protected Fragment $fragment;

	private Map<String, Listener> map = new HashMap<String, Listener>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeping the inflater here means $li is set before onActivityCreated. Otherwise the
		// Activity's inflater is used.
		$li = inflater;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		$fragment = this;
		$context = getActivity();
		$act = getActivity();

		$res = $act.getResources();
		
		// Arguments from setArguments get the Activity's Intent extras merged in, and Intent
		// values overwrite equal keys. Without arguments the extras are used directly, and without
		// either $bundle is empty.
		Bundle extras = $act.getIntent().getExtras();
		// $bundle is the same object that was passed to setArguments, so putAll also adds the
		// extras to that Bundle.
		if ($bundle == null)
			$bundle = new Bundle();
		if (extras != null)
			$bundle.putAll(extras);
		
		$handler = new Handler();
		if ($li == null)
			$li = getActivity().getLayoutInflater();
		// init runs on every onActivityCreated, with a default configuration built from the
		// Activity.
		$imageLoader = ImageLoader.getInstance();
		$imageLoader.init(ImageLoaderConfiguration.createDefault($context));
		// bgColor is read after the merge, so an Intent value wins over the arguments. It is null
		// when neither has the key.
		bgColor = $bundle.getString(KEY_BGCOLOR);
		doInit();
	}

	/**
	 * Subclasses that override this and skip super lose the three hooks below.
	 */
	protected void doInit() {
		doView();
		doListener();
		doHandler();
	}

	/**
	 * 初始化布局
	 */
	protected void doView() {
	}

	/**
	 * 初始化监听器
	 */
	protected void doListener() {
	}

	/**
	 * 初始化数据
	 */
	protected void doHandler() {
	}

	/**
	 * 查找当前Activity控件的具体视图
	 * 
	 * @param id
	 * @return
	 */
	public View findViewById(int id) {
		// This searches the whole Activity's view tree, so ids outside this fragment's own view
		// can match.
		return getActivity().findViewById(id);
	}

	/**
	 * 启动新的Activity	
	 * 
	 * @param cls 要打开的Activity类
	 * @param inter 新Activity相关的监听方法
	 * @param opt 传递到下个Activity 的数据的相关设置
	 */
	protected void startActivity(Class<?> cls, OnIntentListener inter, ActivityHelperOpt opt) {
		if (opt == null)
			opt = new ActivityHelperOpt();
		// The color is inherited: if this fragment's bgColor is "#3366cc" and opt has none, the
		// next activity also gets "#3366cc".
		if (ObjectUtil.isEmpty(opt.getBgColor()))
			opt.setBgColor(bgColor);
		ActivityHelper.startActivity(getActivity(), cls, inter, opt);
	}

	protected void startActivityForResult(Intent intent, int requestCode, ActivityHelperOpt opt) {
		if (opt == null)
			opt = new ActivityHelperOpt();
		if (ObjectUtil.isEmpty(opt.getBgColor()))
			opt.setBgColor(bgColor);
		// This sets the extras directly, instead of going through ActivityHelper as startActivity
		// does. The title may be put as null.
		intent.putExtra(KEY_BGCOLOR, opt.getBgColor());
		intent.putExtra(KEY_TITLE, opt.getTitle());
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * cls needs an accessible no-arg constructor, or null is returned. A class that is not a
	 * BFragment throws ClassCastException. bundle becomes the fragment's arguments.
	 */
	public static BFragment newInstance(Class<?> cls, Bundle bundle) {
		BFragment fragment = null;
		try {
			fragment = (BFragment) cls.newInstance();
			fragment.setArguments(bundle);
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return fragment;
	}

	/**
	 * This reads the merged $bundle, so a title in the Intent wins over one in the arguments.
	 */
	public String getActivityTitle() {
		return $bundle.getString(KEY_TITLE);
	}

	@Override
	public void setArguments(Bundle bundle) {
		// Arguments go to $bundle and to the fragment's saved state, so they outlive recreation.
		super.setArguments(bundle);
		$bundle = bundle;
	}
	
	/**
	 * Default hooks for subclasses: setValues ignores its input, getValues returns null,
	 * isValidate returns false and onBackPressed returns true.
	 */
	public void setValues(Bundle bundle) {
	}
	
	public Object getValues() {
		return null;
	}

	public boolean isValidate() {
		return false;
	}

	public boolean onBackPressed() {
		return true;
	}
	
	/**
	 * A null listener is ignored, and a repeated key replaces the earlier listener.
	 */
	public void addListener(String key, Listener listener) {
		if (listener != null)
			map.put(key, listener);
	}
	public void fireListener(String key) {
		Listener listener = map.get(key);
		if (listener != null)
			listener.doHandler();
	}
	/**
	 * Listeners fire in HashMap key order, which does not follow the order they were added.
	 */
	public void fireListeners() {
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			fireListener(key);
		}
	}
	
	public static interface Listener {
		public void doHandler();
	}
	
	/**
	 * 获得com.nostra13.universalimageloader.core.DisplayImageOptions.Builder 实例
	 * 
	 * @return
	 */
	public DisplayImageOptions.Builder getBuilder() {
		// Each call returns a new builder with memory and disk caching on, for the caller to
		// extend and build.
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		return options.cacheInMemory(true).cacheOnDisc(true);
	}


}
