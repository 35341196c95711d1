/*
 * Plain holder for a share's title, summary and target URL; every field is null until set, and
 * QQShareModel extends it.
 */
package com.renvitix.ad.base.third.model;

/**
 * What is shared to WeChat: a web page when url is set, otherwise the title as text.
 */
public class WXShareModel {

	private String title;
	private String summary;
	private String url;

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
}
