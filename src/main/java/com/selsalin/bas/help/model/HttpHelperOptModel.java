/*
 * Mutable holder read per request. A caller creates one and clears only the flag it wants off,
 * since a fresh instance has both on.
 */
package com.selsalin.bas.help.model;

/**
 * HttpHelper 请求选项：showDialog 是否显示等待对话框，showError 是否提示错误信息，默认都显示.
 */
public class HttpHelperOptModel {

	private boolean showDialog = true;

	private boolean showError = true;

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public boolean isShowError() {
		return showError;
	}

	public void setShowError(boolean showError) {
		this.showError = showError;
	}
}
