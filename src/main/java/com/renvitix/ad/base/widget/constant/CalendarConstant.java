package com.renvitix.ad.base.widget.constant;

/**
 * 基本常量集合
 */
public class CalendarConstant {
    /**
     * 当星期ITEM
     */
    public final static int CURRENT_ITEM = 498;

}
