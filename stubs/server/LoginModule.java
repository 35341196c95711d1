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
	}
}
