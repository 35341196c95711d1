/*
 * A fragment base that sets up a custom action bar from its arguments bundle. doHandler reads the
 * title, allow-back flag and background color that ActivityHelper puts in the intent, and applies
 * them through a TbarViewHelper made on first use for the custom_actionbar_container view. After
 * init, doDefault falls back to the activity's title when no title has been set.
 */
package com.renvitix.ad.base.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.renvitix.ad.base.R;
import com.renvitix.ad.base.constant.ActivityConstant;
import com.renvitix.ad.base.helper.TbarViewHelper;
import com.renvitix.base.util.ObjectUtil;

/**
 * 自定义actionbar fragment
 *
 */
public class BCustomActionbarFragment extends BFragment {

	
	protected boolean $allowBack;
	
	protected String $title;
	

	protected int $color = Color.WHITE;
	
	protected TbarViewHelper tbarViewHelper;
	
	@Override
	protected void afterInit() {
		super.afterInit();
		doDefault();
	}
	
	@Override
	protected void doHandler(Bundle bundle) {
		super.doHandler(bundle);
		$title = bundle.getString(ActivityConstant.KEY_TITLE);
		// getBoolean gives false when the key is missing, so the back view is hidden unless the
		// extra is true.
		$allowBack = bundle.getBoolean(ActivityConstant.KEY_ALLOWBACK);
		// A missing key yields white, and white is never applied below, so only a non-white color
		// changes the bar; ActivityHelper likewise omits the extra for white.
		$color = bundle.containsKey(ActivityConstant.KEY_BGCOLOR)?bundle.getInt(ActivityConstant.KEY_BGCOLOR):Color.WHITE;
		
		if(!ObjectUtil.isEmpty($title))
			getTbarViewHelper().setTitle($title);
		//是否允许返回
		if(!$allowBack)
			getTbarViewHelper().hideBackView();
		
		if(Color.WHITE != $color) 
			getTbarViewHelper().setBackground(new ColorDrawable($color));
	}
	
	public TbarViewHelper getTbarViewHelper() {
		// Created once and reused, so every later call styles the same bar view.
		if(tbarViewHelper == null)
			tbarViewHelper = TbarViewHelper.newInstance(getActivity(),findViewById(R.id.custom_actionbar_container));
		return tbarViewHelper;
	}
	
	protected void doDefault(){
		// Only fills the title when nothing set one, so a title from the bundle is kept.
		if(getTbarViewHelper().getTitle()==null&&getActivity().getTitle()!=null){
			getTbarViewHelper().setTitle(getActivity().getTitle().toString());
		}
    }
	
}
