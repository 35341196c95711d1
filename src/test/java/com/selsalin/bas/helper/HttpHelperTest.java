/*
 * Covers the helper HttpHelper's postMvc and upload error paths against the test server. Every
 * request goes through post(), which builds JSON from key/value pairs and waits for the keep()
 * callback to fill answer. A lost session is renewed by logging in with the stored user and
 * resending; when that login fails, or no user is stored, the caller receives the login failure or
 * status -9.
 */
package com.selsalin.bas.helper;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.renvitix.ad.base.inter.MvcCallback;
import com.renvitix.ad.base.po.StoragePo;
import com.selsalin.AppTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class HttpHelperTest extends AppTestSupport {

	private String answer;

	/** Keeps how the request ended: "ok data" or "fail status message". */
	private MvcCallback keep() {
		answer = null;
		return new MvcCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				answer = "ok " + result.get("data");
			}

			@Override
			public void onFail(int status, String message) {
				answer = "fail " + status + " " + message;
			}
		};
	}

	/**
	 * params alternate key, value; an odd count makes params[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private void post(Activity context, String url, String... params) throws Exception {
		JSONObject json = new JSONObject();
		for (int i = 0; i < params.length; i += 2) {
			json.put(params[i], params[i + 1]);
		}
		HttpHelper.postMvc(url, json, keep(), context, null);
		await(() -> answer != null);
	}

	@Test
	public void failLostSessionAndOtherStatuses() throws Exception {
		Activity index = login("zhangsan", "123456");
		post(index, "mobile/findPassword", "account", "nobody");
		assertEquals("fail -1 账号不存在.", answer);
		assertEquals("账号不存在.", ShadowToast.getTextOfLatestToast());

		// the server forgets the session: the request logs in again with the stored user and is resent
		post(index, "mobile/logout");
		post(index, "mobile/changePwd", "oldPassword", "123456", "newPassword", "abcdef");
		// changePwd succeeds with null data after the renewed session, and the server holds the
		// new password.
		assertEquals("ok null", answer);
		assertEquals("abcdef", server.user("zhangsan").getString("password"));

		server.data.getJSONObject("appVersion").put("version", "1.1");
		post(index, "mobile/getUpdMsg", "type", "2", "version", "1.0");
		// Status 2 carries the whole JSON answer as its message, so it begins with a brace.
		assertEquals("fail 2 {", answer.substring(0, 8));
	}

	@Test
	public void aLostSessionThatIsNotRenewedReachesTheCaller() throws Exception {
		Activity index = login("zhangsan", "123456");
		post(index, "mobile/logout");
		// An empty temporary file is enough, since the upload is refused for the lost session.
		File photo = File.createTempFile("photo", ".png");
		photo.deleteOnExit();
		HttpHelper.upload("mobileLeave/multiFilesUpload", new String[] {photo.getPath()}, null, keep(), index);
		await(() -> answer != null);
		assertEquals("fail -9 登录已失效,请重新登录.", answer);
		// The dialog shown during the upload must be dismissed once the failure arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the re-login fails, or there is no stored user to log in again with
		server.user("zhangsan").put("password", "changed");
		post(index, "mobile/changePwd", "oldPassword", "123456", "newPassword", "abcdef");
		assertEquals("fail -1 用户名或密码错误.", answer);
		DbHelper.delById(index, StoragePo.class, "userinfo");
		post(index, "mobile/changePwd", "oldPassword", "123456", "newPassword", "abcdef");
		assertEquals("fail -9 登录已失效,请重新登录.", answer);
	}
}
