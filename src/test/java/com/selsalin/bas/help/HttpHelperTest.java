/*
 * Exercises HttpHelper.postMVC against the test server: ordinary failures, the update status, and
 * what happens when the server no longer knows the session. A callback from keep() writes the
 * outcome into the answer field as a string, and each test waits until that field is set. A lost
 * session is expected to trigger a login with the stored user and a resend of the same request; a
 * process-wide ResponseCache records the paths sent to show that order.
 */
package com.selsalin.bas.help;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsalin.AppTestSupport;
import com.selsalin.R;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.renvitix.ad.base.po.StoragePo;
import com.talvoto.common.manager.inter.MvcCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class HttpHelperTest extends AppTestSupport {

	/**
	 * Null until a callback of the current request fires; await polls it.
	 */
	private String answer;

	/** Keeps how the request ended: "ok data" or "fail status message". */
	private MvcCallback keep() {
		answer = null;
		return new MvcCallback() {
			@Override
			public void onSuccess(Object data, JSONObject result) {
				answer = "ok " + data;
			}

			@Override
			public void onFailure(String msg, int status) {
				answer = "fail " + status + " " + msg;
			}

			@Override
			public void onNoNetworkAccess() {
				answer = "no network";
			}
		};
	}

	@Test
	public void aLostSessionLogsInAgainAndResendsTheRequestToItsOwnUrl() throws Exception {
		Activity index = login("zhangsan", "123456");
		await(() -> text(index.getWindow().getDecorView(), "系统设置") != null);
		tile(index, "系统设置").findViewById(R.id.change_pwd).performClick();
		Activity change = next();
		HttpHelper.postMVC("logout", null, keep(), index); // the server forgets the session
		await(() -> answer != null);

		// the paths of the requests sent from here on
		final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		// HttpURLConnection asks the default ResponseCache before each request, so get() sees
		// every path; returning null lets the request go to the network.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				sent.add(uri.getPath());
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection conn) {
				return null;
			}
		});
		try {
			((TextView) change.findViewById(R.id.old_pwd)).setText("123456");
			((TextView) change.findViewById(R.id.new_pwd)).setText("abcdef");
			change.findViewById(R.id.submit).performClick();
			await(() -> "密码修改成功.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Cleared in finally so later tests do not keep recording.
			ResponseCache.setDefault(null);
		}
		// The first changePwd meets the lost session, the login follows, and the resend goes to
		// the same path rather than elsewhere.
		assertEquals(Arrays.asList("/mobile/changePwd", "/mobile/mobLogin", "/mobile/changePwd"), sent);
		assertEquals("abcdef", server.user("zhangsan").getString("password"));
	}

	@Test
	public void failAndOtherStatusesReachOnFailure() throws Exception {
		Activity index = login("zhangsan", "123456");
		JSONObject params = new JSONObject();
		params.put("account", "nobody");
		// An unknown account comes back as status -1 and, with default options, its message is
		// also toasted.
		HttpHelper.postMVC("findPassword", params, keep(), index);
		await(() -> answer != null);
		assertEquals("fail -1 账号不存在.", answer);
		assertEquals("账号不存在.", ShadowToast.getTextOfLatestToast());

		// status 2 (an update): the whole answer as the message, no toast when showError is off
		server.data.getJSONObject("appVersion").put("version", "1.1");
		// Resets the toast count so the assertion below sees only this request.
		ShadowToast.reset();
		HttpHelperOptModel quiet = new HttpHelperOptModel();
		quiet.setShowError(false);
		params = new JSONObject();
		params.put("type", 2);
		params.put("version", "1.0");
		HttpHelper.postMVC("getUpdMsg", params, keep(), index, quiet);
		await(() -> answer != null);
		// The first seven characters are "fail 2 "; the rest of the message is the whole JSON
		// answer, whose data carries the update url.
		assertEquals("fail 2 ", answer.substring(0, 7));
		assertEquals(server.data.getJSONObject("appVersion").getString("url"), JSON.parseObject(answer.substring(7)).getJSONObject("data").getString("url"));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void afterALostSessionTheCallerHearsHowTheRequestEnded() throws Exception {
		Activity index = login("zhangsan", "123456");
		HttpHelperOptModel quiet = new HttpHelperOptModel();
		quiet.setShowError(false);
		JSONObject params = new JSONObject();
		params.put("oldPassword", "wrong");
		params.put("newPassword", "abcdef");
		// the resend keeps the caller's options: no toast for its failure
		HttpHelper.postMVC("logout", null, keep(), index);
		await(() -> answer != null);
		ShadowToast.reset();
		// The old password is wrong, so after the login and resend the caller gets the resend's -1
		// failure, still without a toast.
		HttpHelper.postMVC("changePwd", params, keep(), index, quiet);
		await(() -> answer != null);
		assertEquals("fail -1 原密码错误.", answer);
		assertEquals(0, ShadowToast.shownToastCount());

		// the re-login fails
		server.user("zhangsan").put("password", "changed");
		HttpHelper.postMVC("logout", null, keep(), index);
		await(() -> answer != null);
		HttpHelper.postMVC("changePwd", params, keep(), index, quiet);
		await(() -> answer != null);
		// The stored password no longer matches, so the failing login's own message reaches the
		// caller.
		assertEquals("fail -1 用户名或密码错误.", answer);

		// no stored user to log in again with
		DbHelper.delById(index, StoragePo.class, "userinfo");
		HttpHelper.postMVC("changePwd", params, keep(), index, quiet);
		await(() -> answer != null);
		assertEquals("fail -9 登录已失效,请重新登录.", answer);
	}
}
