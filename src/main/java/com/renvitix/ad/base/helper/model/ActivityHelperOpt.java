/*
 * Plain options holder read through getters; title, backTip and url start as null and allowBack as
 * false.
 */
package com.renvitix.ad.base.helper.model;

import android.graphics.Color;

/**
 * Options for ActivityHelper. A bgColor of Color.WHITE means no colour and is not passed on.
 */
public class ActivityHelperOpt {

	private String title;

	private String backTip;

	private String url;

	/**
	 * White is the no-colour marker, so white itself cannot be requested.
	 */
	private int bgColor = Color.WHITE;

	private boolean allowBack;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBackTip() {
		return backTip;
	}

	public String getUrl() {
		return url;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public boolean isAllowBack() {
		return allowBack;
	}

	public void setAllowBack(boolean allowBack) {
		this.allowBack = allowBack;
	}
}
