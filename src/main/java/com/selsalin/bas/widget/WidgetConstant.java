/*
 * Supplies the assets-relative font path the custom widgets load; the result is the same whatever
 * context is passed.
 */
package com.selsalin.bas.widget;

import android.content.Context;

public class WidgetConstant {

	public WidgetConstant() {}
	
	public static String getDefaultFontFamily(Context context) {
		return "fonts/NotoSansHans-DemiLight.ttf";
	}

}
