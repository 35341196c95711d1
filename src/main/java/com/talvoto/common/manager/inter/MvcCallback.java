/*
 * Receives a request's outcome: data plus full reply, or message and status.
 */
package com.talvoto.common.manager.inter;

import com.alibaba.fastjson.JSONObject;

public interface MvcCallback {
	public void onSuccess(Object data,JSONObject ret);
	public void onFailure(String msg,int status);
	public void onNoNetworkAccess();
	
}
