package com.talvoto.common.constant;

//常量---application
public class ApplicationConstant {
	
	//Application中各种数据存取时用到的key值
	public static final String KEY_BUNDLE = "__bundle_";
	
}
