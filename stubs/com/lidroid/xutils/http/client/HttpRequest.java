// Small stand-in for xUtils 2 written for this project: holds the request method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/**
	 * Only POST in this stub; xUtils's HttpMethod also has GET, PUT, DELETE and more.
	 */
	public enum HttpMethod {
		POST
	}
}
