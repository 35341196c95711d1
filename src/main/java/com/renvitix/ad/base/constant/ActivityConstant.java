/*
 * Intent extra keys that ActivityHelper writes and screens such as BCustomActionbarFragment read
 * back, plus a background alpha value.
 */
package com.renvitix.ad.base.constant;

public class ActivityConstant {

	public final static String KEY_TITLE = "__title_";
	
	/**
	 * 是否允许返回
	 */
	public final static String KEY_ALLOWBACK = "__back_allow_";
	
	public final static String KEY_BACKTIP = "__backtip_";
	
	public final static String KEY_BGCOLOR = "__bgcolor_";
	
	public final static String KEY_WEBVIEW_URL = "__url_";
	
	public final static float VALUE_BG_ALPHA = 1f;
}
