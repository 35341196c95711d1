/*
 * TextView that loads the font named by WidgetConstant from the app's assets in every constructor,
 * so inflated and code-created labels look the same.
 */
package com.selsalin.bas.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		_init();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init();
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init();
	}

	// 初始化设置字体库
	private void _init() {
		// Loads a new Typeface each time a label is constructed.
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				WidgetConstant.getDefaultFontFamily(getContext()));
		if (tf != null)
			setTypeface(tf);
	}
}
