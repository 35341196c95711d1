/*
 * Repeats the first three SharedPreferencesConstant keys with identical text, so both classes
 * address the same entries; the update-setting key is absent here.
 */
package com.selsalin.bas.constant;

/**
 * SharedPerferences 存储 key
 */
public class SharedPreferencesConstant_ {

    public static final String KEY_SYSTEM_NOTICATION="_key_system_notication";
    public static final String KEY_USER_PER_ENTRY_DATA="_key_user_per_entry_data";
    public static final String KEY_SYSTEM_BASE_PATH="_key_user_emp_state";
}
