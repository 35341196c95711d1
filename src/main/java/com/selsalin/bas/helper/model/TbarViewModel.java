/*
 * Holds a title bar's text, whether it shows a back button, and its colour, which defaults to
 * white.
 */
package com.selsalin.bas.helper.model;

import android.graphics.Color;

public class TbarViewModel {

	public TbarViewModel(String title, boolean canBack) {
		this.title = title;
		this.canBack = canBack;
	}

	public String title;

	/** 是否显示返回按钮 */
	public boolean canBack = true;

	/** 颜色 */
	public int color = Color.WHITE;
}
