/*
 * Builds share models, passes them to ShareTools together with a real Activity, and then reads the
 * requests recorded in the sentReqs and qzoneShares fields of the IWXAPI and Tencent objects. The
 * WeChat test makes four calls but expects only three requests, because a model with a null title
 * sends nothing. The QQ zone test checks the bundle keys the model fills and the toast shown
 * afterwards.
 */
package com.renvitix.ad.base.third.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.renvitix.ad.base.third.model.QQShareModel;
import com.renvitix.ad.base.third.model.WXShareModel;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job "Share": ShareTools hands text and web pages to WeChat (chat or timeline) and QQ zone; the
 * SDK stand-ins keep what reached them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToolsTest {

	/**
	 * Any of the three fields may be null, and which ones are set decides whether a text message
	 * or a web-page message is sent.
	 */
	private static WXShareModel wx(String title, String summary, String url) {
		WXShareModel m = new WXShareModel();
		m.setTitle(title);
		m.setSummary(summary);
		m.setUrl(url);
		return m;
	}

	@Test
	public void sharesTextAndWebPageToWeChat() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IWXAPI api = new IWXAPI();

		// With a title and no URL, the share is expected to go out as a WXTextObject whose text
		// and description are both the title.
		ShareTools.shareToWeChat(activity, api, wx("今日通知", null, null));
		ShareTools.shareToCircleofFriends(activity, api, wx("公司主页", "欢迎访问", "http://www.company.example"));
		ShareTools.shareToWeChat(activity, api, wx("公司主页", null, "http://www.company.example"));
		// With a null title, this call is expected to send nothing, which is why four calls leave
		// three requests.
		ShareTools.shareToWeChat(activity, api, wx(null, "无标题", null));

		assertEquals(3, api.sentReqs.size());
		SendMessageToWX.Req text = api.sentReqs.get(0);
		// Chat shares use the session scene and timeline shares use the timeline scene, so the
		// scene shows which method sent the request.
		assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
		assertEquals("今日通知", ((WXTextObject) text.message.mediaObject).text);
		assertEquals("今日通知", text.message.description);

		SendMessageToWX.Req page = api.sentReqs.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, page.scene);
		assertEquals("http://www.company.example", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
		assertEquals("欢迎访问", page.message.description);
		// a page without a summary is described by its title
		assertEquals("公司主页", api.sentReqs.get(2).message.description);
	}

	@Test
	public void sharesToQzoneWithDefaults() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Tencent tencent = new Tencent();
		QQShareModel m = new QQShareModel();
		m.setTitle("公司主页");
		m.setSummary("欢迎访问");
		m.setUrl("http://www.company.example");

		// The last argument is null, yet the test still expects the success toast asserted below.
		ShareTools.shareToQzone(activity, tencent, m, null);

		Bundle sent = tencent.qzoneShares.get(0);
		// req_type 1 and an empty imageUrl list are what a model without images is expected to
		// produce.
		assertEquals(1, sent.getInt("req_type"));
		assertEquals("公司主页", sent.getString("title"));
		assertEquals("欢迎访问", sent.getString("summary"));
		assertEquals("http://www.company.example", sent.getString("targetUrl"));
		assertTrue(sent.getStringArrayList("imageUrl").isEmpty());
		assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
	}
}
