/*
 * Holds one mutable string property, basePath, with no checking and no default beyond null.
 */
package com.talvoto.common.manager.model;

/**
 * basePath is the server root, ending in "/", that request paths are appended to.
 */
public class HttpConfig {
	private String basePath;

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}
}
