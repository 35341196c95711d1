package com.renvitix.base.constant;

/**
 * 特殊符号的常量设置
 *
 */
public class SpecialCharacterConstant {
    /**
     * 井号
     */
    public static final String SHARP = "#";
    /**
     * 卍
     */
    public static final String FO="卍";
    /**
     * 五角星
     */
    public static final String START="☆";
}
