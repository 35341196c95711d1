/*
 * Stand-in for the WeChat SDK's SendMessageToWX: the share request ShareTools builds (a WeChat
 * sign-in/share service is not rebuilt here).
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	/** A message to send to a WeChat chat or to the timeline. */
	public static class Req {
		/** Send to a chat. */
		public static final int WXSceneSession = 0;
		/** Post to the timeline (moments). */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
