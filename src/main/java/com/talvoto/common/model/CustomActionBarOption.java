/*
 * Mutable holder of one nullable Integer, resId, with getter and setter.
 */
package com.talvoto.common.model;

public class CustomActionBarOption {
	private Integer resId;

	public Integer getResId() {
		return resId;
	}

	public void setResId(Integer resId) {
		this.resId = resId;
	}
}
