// Small stand-in for xUtils 2 written for this project: the outcome of a request (the body text or the saved file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/**
	 * Only the result here; xUtils's ResponseInfo also gives the status code and headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
