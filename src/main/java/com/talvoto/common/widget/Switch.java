/*
 * Adds nothing to CheckBox: all three constructors pass straight to the parent, so layouts can use
 * this class wherever a CheckBox fits.
 */
package com.talvoto.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A checkable toggle; a tap flips the checked state before the click listener runs.
 */
public class Switch extends CheckBox {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
