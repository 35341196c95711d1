/*
 * Part of the small working replacement of the app's HR server (see HrServer): login and logout.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class LoginModule {

	public static void register(final HrServer s) {
		// account, password, code (1 login, 0 re-login after a lost session), language: opens a
		// session; data is the user's menu in display order, person the user's card
		s.open("mobile/mobLogin", r -> {
			JSONObject user = s.user(r.get("account"));
			if (user == null || !user.getString("password").equals(r.get("password"))) {
				return HrServer.fail("用户名或密码错误.");
			}
			r.login(user.getString("account"));
			JSONArray menu = new JSONArray();
			for (Object code : user.getJSONArray("menu")) {
				JSONObject item = new JSONObject();
				item.put("item_code", code);
				item.putAll(s.data.getJSONObject("menus").getJSONObject((String) code));
				menu.add(item);
			}
			JSONObject answer = HrServer.ok(menu);
			answer.put("person", user.getJSONObject("person"));
			return answer;
		});
		// ends the session (also fine when there is none)
		s.open("mobile/logout", r -> {
			r.logout();
			return HrServer.ok(null);
		});
		// type (2: the Android app), version (the app's versionName): status 1 when it is current;
		// status 2 with data {url, msg, ifForce} when it is older than data.appVersion.version
		s.open("mobile/getUpdMsg", r -> {
			JSONObject latest = s.data.getJSONObject("appVersion");
			if (!older(r.get("version"), latest.getString("version"))) {
				return HrServer.ok(null);
			}
			JSONObject update = new JSONObject();
			update.put("url", latest.getString("url"));
			update.put("msg", latest.getString("msg"));
			update.put("ifForce", latest.getBooleanValue("ifForce"));
			JSONObject answer = HrServer.ok(update);
			answer.put("status", 2);
			return answer;
		});
		// account, password of a pre-entry candidate (data.candidates): opens a session; the
		// candidate's profile (userName, email, photoUrl, userStatus, ...) at the top level
		s.open("mobilePersonnel/recruitLogin", r -> {
			JSONObject candidate = candidate(s, r.get("account"));
			if (candidate == null || !candidate.getString("password").equals(r.get("password"))) {
				return HrServer.fail("用户名或密码错误.");
			}
			r.login(candidate.getString("account"));
			JSONObject answer = HrServer.ok(null);
			answer.putAll(candidate);
			answer.remove("password");
			return answer;
		});
		// account: the reset goes to the account's email; an unknown account fails
		s.open("mobile/findPassword", r -> {
			JSONObject user = s.user(r.get("account"));
			if (user == null) {
				return HrServer.fail("账号不存在.");
			}
			JSONObject answer = HrServer.ok(null);
			answer.put("message", "重置密码的邮件已发送到 " + user.getJSONObject("person").getString("email") + " ,请查收.");
			return answer;
		});
		// oldPassword, newPassword: checks the session user's password and stores the new one
		s.secure("mobile/changePwd", r -> {
			JSONObject user = r.user();
			if (!user.getString("password").equals(r.get("oldPassword"))) {
				return HrServer.fail("原密码错误.");
			}
			user.put("password", r.get("newPassword"));
			return HrServer.ok(null);
		});
	}

	/** The pre-entry candidate of the account in data.candidates, or null. */
	static JSONObject candidate(HrServer s, String account) {
		for (Object o : s.data.getJSONArray("candidates")) {
			JSONObject candidate = (JSONObject) o;
			if (candidate.getString("account").equals(account)) {
				return candidate;
			}
		}
		return null;
	}

	/** Whether dotted version a ("1.0") is older than b ("1.2"). */
	private static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? Integer.parseInt(x[i]) : 0, v = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (u != v) {
				return u < v;
			}
		}
		return false;
	}
}
