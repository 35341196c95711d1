/*
 * Drives the login screen, reached through SplashActivity, against the test server. A correct
 * login opens IndexActivity and leaves the user and the main menu in local storage. A wrong
 * password shows the server's message and keeps the screen. Empty or blank fields are refused
 * before any request, while spaces in a real account are removed. The switch turns the screen into
 * pre-entry login, which stores the candidate in preferences and opens the entry screen.
 */
package com.selsalin.bas.activity;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvitix.ad.base.po.StoragePo;
import com.selsalin.AppTestSupport;
import com.selsalin.R;
import com.selsalin.bas.help.DbHelper;
import com.selsalin.bas.po.UserInfoPo;
import com.selsalin.bas.sys.UserFactory;
import com.selsalin.iEmployee.emp_entry.activity.EmpEntryActivity;
import com.talvoto.common.help.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestSupport {

	/**
	 * With no stored user, the splash starts the login screen, which next builds.
	 */
	private Activity loginScreen() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return next();
	}

	private static void submit(Activity login, String account, String password) {
		((TextView) login.findViewById(R.id.account)).setText(account);
		((TextView) login.findViewById(R.id.pwd)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	@Test
	public void rightAccountOpensTheMainMenuAndStoresTheUser() throws Exception {
		Activity index = login("zhangsan", "123456");
		assertEquals(IndexActivity.class, index.getClass());
		// The user is read back from the app's own store, so this shows the login saved the
		// account, password and name.
		UserInfoPo user = UserFactory.getUser(index);
		assertEquals("zhangsan", user.getAccount());
		assertEquals("123456", user.getPassword());
		assertEquals("张三", user.getChnName());
		// The main_menu record is the stored menu that the main screen builds from when the server
		// cannot be reached.
		assertNotNull(DbHelper.queryTById(index, StoragePo.class, "main_menu"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		Activity login = loginScreen();
		submit(login, "zhangsan", "000000");
		await(() -> "用户名或密码错误.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyAccountOrPasswordSendsNothingAndBlanksAreDropped() throws Exception {
		Activity login = loginScreen();
		// The cases are an empty account, an empty password, and an account of only spaces and a
		// tab; all three must be refused.
		for (String[] c : new String[][] {{"", "123456"}, {"zhangsan", ""}, {" \t ", "123456"}}) {
			// Reset so that a toast left over from the previous case cannot pass the check.
			ShadowToast.reset();
			submit(login, c[0], c[1]);
			assertEquals(app.getString(R.string.tip_login_validate), ShadowToast.getTextOfLatestToast());
			// A request would show a progress dialog, so no dialog means nothing was sent.
			assertNull(ShadowDialog.getLatestDialog()); // no request, so no progress dialog
		}
		// Spaces are removed rather than refused, so this login reaches the menu.
		submit(login, " zhang san ", "123456");
		assertEquals(IndexActivity.class, next().getClass());
	}

	@Test
	public void preEntryLoginStoresTheCandidateAndOpensTheEntryScreen() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.login_switch).performClick();
		// The switch relabels the login button.
		assertEquals("预入职登录", ((TextView) login.findViewById(R.id.login)).getText().toString());
		submit(login, "wangwu", "111111");
		Activity entry = next();
		assertEquals(EmpEntryActivity.class, entry.getClass());
		assertEquals("#18B4ED", entry.getIntent().getStringExtra("__bgcolor_"));
		assertTrue(login.isFinishing());
		// The candidate is stored as JSON text in preferences; status is not among the stored
		// keys.
		JSONObject stored = JSON.parseObject((String) SharedPreferencesHelper.getParam(app, "_key_user_per_entry_data", ""));
		assertEquals("wangwu", stored.getString("account"));
		assertEquals("王五", stored.getString("userName"));
		assertFalse(stored.containsKey("status"));
	}
}
