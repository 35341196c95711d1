/*
 * Holds shared string codes: one key prefix, two process status values and five key type values
 * numbered "1" to "5".
 */
package com.selsalin.iEmployee.quit.constant;

/**
 * 离职相关常量.
 */
public class QuitConstant {
	public static final String KEY_TYPE_KEY = "__key_";

	/**
	 * Process status and key type codes reuse the same digit strings, so a value alone does not
	 * show which set it belongs to.
	 */
	public static final String VALUE_PROCESS_STATUS_SAVE = "1";
	public static final String VALUE_PROCESS_STATUS_SUBMIT = "2";

	public static final String VALUE_KEY_TYPE_UNSUBMIT = "1";
	public static final String VALUE_KEY_TYPE_ING = "2";
	public static final String VALUE_KEY_TYPE_HR_AED = "3";
	public static final String VALUE_KEY_TYPE_NOT_APPROVED = "4";
	public static final String VALUE_KEY_TYPE_APPROVED = "5";
}
