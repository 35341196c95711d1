/*
 * Integer result states for HTTP replies: success, failure, parameter wrapping error, network
 * error and lost session.
 */
package com.renvitix.ad.base.constant;

public class HttpResultStateConstant {
	
	/**
	 * 操作成功
	 */
	public static int SUCCESS = 1;
	
	/**
	 * 失败的请求
	 */
	public static int FAIL = -1;
	
	/**
	 * 参数封装类异常
	 */
	public static int EXCEPTION = 3;
	
	/**
	 * 网络异常
	 */
	public static int NETWORK_ERROR = 4;
	
	/**
	 * session失效
	 */
	public static int SESSION_LOST = -9;
}
