/*
 * Shared values: integer codes 0 and 1 and letter codes A and P for the two half-day choices, and
 * the default theme color as a hex RGB string.
 */
package com.selsalin.bas.constant;

public class CommonConstant {
    public static final int VALUE_HALF_DAY_A            =0;
    public static final int VALUE_HALF_DAY_P            =1;
    public static final String VALUE_P                  ="P";
    public static final String VALUE_A                  ="A";
    public static final String VALUE_DF_THEME_COLOR     ="#18B4ED";
}
