/*
 * Decides from a focused view and a touch event whether the touch landed outside a focused
 * EditText.
 */
package com.renvitix.ad.base.helper;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * View tests for touch handling.
 */
public class ViewHelper {

	/**
	 * True only when the focus is an EditText and the touch falls outside its bounds in the
	 * window (edges count as outside), so the keyboard may be hidden.
	 */
	public static boolean isFocusEditText(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] leftTop = { 0, 0 };
			// These are window coordinates, so the event's getX/getY must be in the window's frame
			// too; an EditText at (0,100) sized 300x50 gives true for a touch at (150,150), on its
			// bottom edge.
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// 点击的是输入框区域，保留点击EditText的事件
			return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
		}
		// 如果焦点不是EditText则忽略
		return false;
	}
}
