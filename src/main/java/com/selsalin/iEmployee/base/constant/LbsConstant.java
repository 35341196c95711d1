/*
 * Holds one shared constant that names the coordinate type for location data.
 */
package com.selsalin.iEmployee.base.constant;

public class LbsConstant {

    /**
     * 坐标类型
     */
    public static final String VALUE_COOR_TYPE = "bd09ll";
}
