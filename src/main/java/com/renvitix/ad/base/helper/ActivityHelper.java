/*
 * Starts activities with intents carrying the screen extras from ActivityConstant. The title-only
 * overloads wrap the title in an ActivityHelperOpt, and the options overload turns the options
 * into an OnIntentListener that writes the extras before the final overload builds and launches
 * the intent. The result and fragment forms get the same extras from getIntent instead. In every
 * path the caller's listener runs after the extras are written, so it can add to or overwrite
 * them.
 */
package com.renvitix.ad.base.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;

import com.renvitix.ad.base.constant.ActivityConstant;
import com.renvitix.ad.base.helper.inter.OnIntentListener;
import com.renvitix.ad.base.helper.model.ActivityHelperOpt;
import com.renvitix.base.util.ObjectUtil;

public class ActivityHelper {

	
	
	public static void startActivity(Context context,Class<?> cls){
		// An empty title writes no title extra, so the target falls back to its own title.
		ActivityHelper.startActivity(context, cls,"");
	}
	
	public static void startActivity(Context context,Class<?> cls,String title){
		startActivity(context, cls, title,null);
	}
	
	/**
	 * opts is read at once, so it must not be null here, unlike in getIntent.
	 */
	public static void startActivity(Context context,Class<?> cls,OnIntentListener callback,ActivityHelperOpt opts){
		final String title = opts.getTitle();
		final String backTip = opts.getBackTip();
		final String url = opts.getUrl();
		final int bgColor = opts.getBgColor();
		final boolean allowBack = opts.isAllowBack();
		// The captured values are copied into finals so the anonymous listener below can use them.
		final OnIntentListener finalListener = callback;
		startActivity(context, cls,new OnIntentListener() {
			
			@Override
			public void doCreate(Intent intent) {
				if(!ObjectUtil.isEmpty(title)){
					intent.putExtra(ActivityConstant.KEY_TITLE, title);
				}
				
				if(bgColor!=Color.WHITE){
					intent.putExtra(ActivityConstant.KEY_BGCOLOR, bgColor);
				}
				
				if(!ObjectUtil.isEmpty(backTip)){
					intent.putExtra(ActivityConstant.KEY_BACKTIP, backTip);
				}
				
				if(!ObjectUtil.isEmpty(url)){
					intent.putExtra(ActivityConstant.KEY_WEBVIEW_URL, url);
				}
				// allowBack is always written, even when false, unlike the other extras, which are
				// skipped when empty or white.
				intent.putExtra(ActivityConstant.KEY_ALLOWBACK, allowBack);
				if(finalListener!=null){
					finalListener.doCreate(intent);
				}
			}
		});
		
	}
	
	public static void startActivity(Context context,Class<?> cls,String title,OnIntentListener callback){
		ActivityHelperOpt opts = new ActivityHelperOpt();
		opts.setTitle(title);
		startActivity(context, cls,callback,opts);
	}
	
	public static void startActivity(Context context,Class<?> cls,OnIntentListener callback){
		Intent intent = new Intent();
		// The class is set before the listener runs, so a listener could still redirect the
		// intent; the getIntent paths set the class afterwards, which overrides any class a
		// listener set.
		intent.setClass(context, cls);
		if(callback!=null){
			callback.doCreate(intent);
		}
		context.startActivity(intent);
	}
	
	public static void startActivityForResult(Activity activity,Class<?> cls,int requestCode,
			OnIntentListener callback,ActivityHelperOpt opts){
		Intent intent = getIntent(null, callback, opts);
		intent.setClass(activity, cls);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startActivity(Fragment fragment,Class<?> cls,OnIntentListener callback,ActivityHelperOpt opts){
		Intent intent = getIntent(null, callback, opts);
		intent.setClass(fragment.getActivity(), cls);
		fragment.startActivity(intent);
	}
	
	/**
	 * A null intent or options is replaced with a fresh one, so only allowBack is written when no
	 * options are given.
	 */
	private static Intent getIntent(Intent intent,OnIntentListener callback,ActivityHelperOpt opt){
		if(intent==null)
			intent = new Intent();
		if(opt==null)
			opt = new ActivityHelperOpt();
		String title = opt.getTitle();
		String backTip = opt.getBackTip();
		String url = opt.getUrl();
		int bgColor = opt.getBgColor();
		boolean allowBack = opt.isAllowBack();
		if(!ObjectUtil.isEmpty(title)){
			intent.putExtra(ActivityConstant.KEY_TITLE, title);
		}
		
		// White means no color, e.g. Color.WHITE (0xFFFFFFFF) adds no extra, and the reading
		// fragment treats the missing key as white.
		if(bgColor!=Color.WHITE){
			intent.putExtra(ActivityConstant.KEY_BGCOLOR, bgColor);
		}
		
		if(!ObjectUtil.isEmpty(backTip)){
			intent.putExtra(ActivityConstant.KEY_BACKTIP, backTip);
		}
		
		if(!ObjectUtil.isEmpty(url)){
			intent.putExtra(ActivityConstant.KEY_WEBVIEW_URL, url);
		}
		intent.putExtra(ActivityConstant.KEY_ALLOWBACK, allowBack);
		// The listener runs last, so an extra it puts under the same key replaces the one written
		// above.
		if(callback!=null){
			callback.doCreate(intent);
		}
		return intent;
	}
	
	public static void startActivityForResult(Fragment fragment,Class<?> cls,int requestCode,
			OnIntentListener callback,ActivityHelperOpt opt){
		Intent intent = getIntent(null, callback, opt);
		intent.setClass(fragment.getActivity(), cls);
		fragment.startActivityForResult(intent, requestCode);
	}
}
