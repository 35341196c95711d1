/*
 * EditText that loads the font named by WidgetConstant from the app's assets in every constructor,
 * so inflated and code-created fields look the same.
 */
package com.selsalin.bas.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {
	
	public CustomEditText(Context context) {
		super(context);
		_init();
	}
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init();
	}
	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init();
	}
	
	// 初始化设置字体库
	private void _init() {
		// Loads a new Typeface each time a field is constructed.
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				WidgetConstant.getDefaultFontFamily(getContext()));
		if (tf != null)
			setTypeface(tf);
	}
}
