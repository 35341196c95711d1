/*
 * Builds share requests for the Tencent SDKs. One path is a Bundle for Qzone sharing through
 * Tencent; the other is a SendMessageToWX request for a WeChat chat or the timeline through
 * IWXAPI. The two public WeChat methods differ only in the scene constant they pass to shareToWC.
 * Qzone results go to the given listener, or to a default one that shows a toast for success,
 * failure or cancel.
 */
package com.renvitix.ad.base.third.tools;

import android.app.Activity;
import android.os.Bundle;

import com.renvitix.ad.base.helper.ToastHelper;
import com.renvitix.ad.base.third.model.QQShareModel;
import com.renvitix.ad.base.third.model.WXShareModel;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareTools {

	/**
	 * 分发到QQ空间.
	 * 
	 * @param activity
	 * @param tencent
	 * @param model
	 * @param listener
	 */
	public static void shareToQzone(final Activity activity, final Tencent tencent, QQShareModel model, IUiListener listener) {
		// Replaces a null image list on the model itself, so the bundle always carries a list,
		// which may be empty.
		if (model.getImgUrls() == null) {
			model.setImgUrls(new ArrayList<String>());
		}
		if (listener == null) {
			listener = new IUiListener() {

				@Override
				public void onError(UiError error) {
					ToastHelper.show(activity, "分享失败.");
				}

				@Override
				public void onComplete(Object response) {
					ToastHelper.show(activity, "分享成功.");
				}

				@Override
				public void onCancel() {
					ToastHelper.show(activity, "已取消分享.");
				}
			};
		}
		Bundle bundle = new Bundle();
		// A null type falls back to 1.
		bundle.putInt("req_type", null == model.getType() ? 1 : model.getType());
		bundle.putString("title", model.getTitle());
		bundle.putString("summary", model.getSummary());
		bundle.putString("targetUrl", model.getUrl());
		bundle.putStringArrayList("imageUrl", model.getImgUrls());
		tencent.shareToQzone(activity, bundle, listener);
	}

	/**
	 * 分享到固定群 or 好友.
	 * 
	 * @param activity
	 * @param wxApi
	 * @param model
	 */
	public static void shareToWeChat(Activity activity, IWXAPI wxApi, WXShareModel model) {
		shareToWC(activity, SendMessageToWX.Req.WXSceneSession, wxApi, model);
	}

	/**
	 * 分享到朋友圈.
	 * 
	 * @param activity
	 * @param wxApi
	 * @param model
	 */
	public static void shareToCircleofFriends(Activity activity, IWXAPI wxApi, WXShareModel model) {
		shareToWC(activity, SendMessageToWX.Req.WXSceneTimeline, wxApi, model);
	}

	private static void shareToWC(Activity activity, int type, IWXAPI wxApi, WXShareModel model) {
		// With no model or no title nothing is sent, and the caller gets no signal of that.
		if (model == null || model.getTitle() == null) {
			return;
		}
		WXMediaMessage msg;
		// With a URL, a webpage message is sent whose description is the summary, or the title
		// when there is no summary; without a URL, the title alone goes as a text message.
		if (model.getUrl() != null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = model.getUrl();
			msg = new WXMediaMessage(webpage);
			msg.description = null == model.getSummary() ? model.getTitle() : model.getSummary();
		} else {
			msg = new WXMediaMessage();
			WXTextObject textObj = new WXTextObject();
			textObj.text = model.getTitle();
			msg.mediaObject = textObj;
			msg.description = model.getTitle();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction string, so two requests made
		// in the same millisecond share it.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = type;
		wxApi.sendReq(req);
	}
}
