/*
 * SimpleDateFormat-style patterns that differ by separator (dash, dot or slash), some with a
 * 24-hour hour and minute.
 */
package com.selsalin.bas.constant;

/**
 * 常用日期格式字段
 *
 */
public class DatePatternConstant {

    /**
     * YMD_H and YMD_DF hold the same pattern, as do YMD_HM_DF_24 and YMD_HM_H_24.
     */
    public static final String YMD_H    = "yyyy-MM-dd";
    public static final String YMD_D    ="yyyy.MM.dd";
    public static final String YDM_X    ="yyyy/MM/dd";
    public static final String YMD_DF   ="yyyy-MM-dd";
    public static final String YMD_HM_DF_24   ="yyyy-MM-dd HH:mm";
    public static final String YMD_HM_H_24   ="yyyy-MM-dd HH:mm";
    public static final String YMD_HM_D_24   ="yyyy.MM.dd HH:mm";
}
