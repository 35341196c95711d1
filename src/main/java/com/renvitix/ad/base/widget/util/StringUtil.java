/*
 * True for null or zero length; whitespace-only text counts as not empty.
 */
package com.renvitix.ad.base.widget.util;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
