package com.selsalin.bas.view;

/**
 * Field kinds, kept in TextFiled.Model.xtype.
 */
public enum FiledType {
	text,		//文本
	combox,		//选择
	date,		//日期
	custom_block//自定义视图
}
