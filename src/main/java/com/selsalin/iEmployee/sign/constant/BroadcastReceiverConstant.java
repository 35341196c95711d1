package com.selsalin.iEmployee.sign.constant;

/**
 * 类功能说明 广播列表
 */
public class BroadcastReceiverConstant {
	/**
	 * list中的未处理数量改变
	 */
	public static String ACTION_UN_HANDLER_CHANGE = "com.talvoto.sign.unhandler.change";

}
