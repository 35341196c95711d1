package com.renvitix.ad.base.third.model;

import java.util.ArrayList;

/**
 * What is shared to QQ zone: type (null means 1, text and picture), title, summary, target URL
 * and image URLs.
 */
public class QQShareModel {

	private Integer type;
	private String title;
	private String summary;
	private String url;
	private ArrayList<String> imgUrls;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<String> getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(ArrayList<String> imgUrls) {
		this.imgUrls = imgUrls;
	}
}
