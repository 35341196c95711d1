/*
 * A bare View subclass that only passes context, attributes and style up to View.
 */
package com.example.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleTextView extends View {
	public CircleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
