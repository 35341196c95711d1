/*
 * Plain holder read by ActivityHelper.startActivity, which copies each value into the Intent only
 * when it is not empty.
 */
package com.talvoto.common.help.model;

/**
 * Title and bar colour ("#RRGGBB") handed to the next screen; null means not set.
 */
public class ActivityHelperOpt {
	private String title;

	private String bgColor;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
}
