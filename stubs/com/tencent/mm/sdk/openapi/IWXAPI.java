/*
 * Stand-in for the WeChat SDK's IWXAPI: no WeChat app is reached; sendReq accepts each request
 * and keeps it in sentReqs, so the caller's code runs and what was sent can be read back.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class IWXAPI {

	public final List<SendMessageToWX.Req> sentReqs = new ArrayList<SendMessageToWX.Req>();

	/**
	 * Always true here; the WeChat SDK returns false when the request cannot be sent.
	 */
	public boolean sendReq(SendMessageToWX.Req req) {
		sentReqs.add(req);
		return true;
	}
}
