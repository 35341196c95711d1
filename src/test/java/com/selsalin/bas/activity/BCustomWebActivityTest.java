/*
 * Opens BCustomWebActivity on a page served by the test server and checks three things: the title
 * extra is shown, a prompt starting with POST_MVC: gets the server's JSON answer for the url and
 * params it names, and the page's app interface shows toasts.
 */
package com.selsalin.bas.activity;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsalin.AppTestSupport;
import com.selsalin.bas.javascript.JavaScriptInterfaceImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BCustomWebActivityTest extends AppTestSupport {

	/** What the page's prompt("POST_MVC:" + {url, params}) returns to it. */
	private JSONObject prompt(WebView view, String message) throws Exception {
		String[] page = new String[1];
		// The receiver runs when the prompt result is confirmed and copies the string the page
		// would receive, so await can wait for the answer.
		JsPromptResult result = new JsPromptResult(r -> page[0] = ((JsPromptResult) r).getStringResult());
		// A true return means the client handles the prompt itself and confirms the result later,
		// after the request completes.
		assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), "POST_MVC:" + message, "", result));
		await(() -> page[0] != null);
		return JSON.parseObject(page[0]);
	}

	@Test
	public void showsThePageAndAnswersItsPostMvcPrompt() throws Exception {
		String url = "http://127.0.0.1:" + server.port() + "/page.html";
		BCustomWebActivity web = open(new Intent(app, BCustomWebActivity.class).putExtra("__url_", url).putExtra("__title_", "网页"));
		WebView view = web.getWebView();
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertNotNull(text(web.getWindow().getDecorView(), "网页"));

		// A known account gets status 1 and a message naming its mail address; an unknown one gets
		// status -1, with its text under msg rather than message.
		JSONObject answer = prompt(view, "{\"url\":\"mobile/findPassword\",\"params\":{\"account\":\"zhangsan\"}}");
		assertEquals(1, answer.getIntValue("status"));
		assertTrue(answer.getString("message").contains("zhangsan@company.example"));
		answer = prompt(view, "{\"url\":\"mobile/findPassword\",\"params\":{\"account\":\"nobody\"}}");
		assertEquals(-1, answer.getIntValue("status"));
		assertEquals("账号不存在.", answer.getString("msg"));

		// the page's window.app is the app's own JS interface
		((JavaScriptInterfaceImpl) shadowOf(view).getJavascriptInterface("app")).showToast("已保存");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
	}
}
