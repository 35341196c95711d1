/*
 * Stand-in for the WeChat SDK's WXMediaMessage: a description plus one media object (text or web
 * page).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** The content of a message: text, web page, ... */
	public interface IMediaObject {
	}

	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
