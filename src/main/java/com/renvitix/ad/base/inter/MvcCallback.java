/*
 * Result callback: onFail receives a state code and message, and onSuccess receives a parsed
 * JSONObject.
 */
package com.renvitix.ad.base.inter;

import com.alibaba.fastjson.JSONObject;

public interface MvcCallback{
	void onFail(int state, String msg);
	void onSuccess(JSONObject jo);
}
