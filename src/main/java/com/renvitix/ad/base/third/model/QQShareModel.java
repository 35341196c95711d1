/*
 * Extends the WeChat share model with a share type and a list of image URLs, both null until set.
 */
package com.renvitix.ad.base.third.model;

import java.util.ArrayList;

/**
 * What is shared to QQ zone: the title, summary and target URL of a WeChat share, plus a type
 * (null means 1, text and picture) and image URLs.
 */
public class QQShareModel extends WXShareModel {

	private Integer type;
	private ArrayList<String> imgUrls;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public ArrayList<String> getImgUrls() {
		return imgUrls;
	}

	/**
	 * The caller's list itself is kept, so later changes to it show here.
	 */
	public void setImgUrls(ArrayList<String> imgUrls) {
		this.imgUrls = imgUrls;
	}
}
