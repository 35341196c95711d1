/*
 * Bundle keys shared between screens; BFragment reads KEY_TITLE and KEY_BGCOLOR and passes them
 * on.
 */
package com.talvoto.common.constant;

/**
 * Activity常用
 **/
public class ActivityConstant {

	//bundle中携带的各个key与值
	public static final String KEY_TITLE = "__title_";
	public static final String KEY_BACKTIP = "__backtip_";
	public static final String KEY_BGCOLOR = "__bgcolor_";
	public static final String KEY_WEBVIEW_URL = "__url_";
	
	public static final float VALUE_BG_ALPHA = 1f;
}
