/*
 * Integer result codes in which NORMAL is 1 and each other code is negative.
 */
package com.talvoto.common.constant;

public class StatusCode {
	public static final int NORMAL = 1;
	public static final int NORMAL_FAIL = -1;
	public static final int SESSION_LOST = -9;
	public static final int EXCEPTION = -999;
}
