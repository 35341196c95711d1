/*
 * Records where each gesture starts and, on every move, declines to intercept when the total
 * horizontal drift exceeds the vertical, so the child keeps the drag.
 */
package com.talvoto.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that leaves mostly horizontal drags to its children (such as a ViewPager).
 */
public class ViewPagerScrollView extends ScrollView {

	private float downX;

	private float downY;

	public ViewPagerScrollView(Context context) {
		super(context);
	}

	public ViewPagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, 30px right and 10px down returns false; 10px right and 30px down goes
			// to ScrollView, which may then take the gesture.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
