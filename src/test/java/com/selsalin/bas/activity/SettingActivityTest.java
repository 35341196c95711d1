/*
 * Tests the settings screen reached from the main menu's settings tile. It checks the version
 * label and the screens it links to: the about page, the employee's own details and the password
 * change. It checks logout, which returns to a prefilled login screen with the stored user
 * removed. It also checks the version check against the server's appVersion record (current,
 * optional update and forced update), and the password change, which the server checks against the
 * old password.
 */
package com.selsalin.bas.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renvitix.ad.base.po.StoragePo;
import com.selsalin.AppTestSupport;
import com.selsalin.R;
import com.selsalin.bas.help.DbHelper;
import com.selsalin.bas.sys.UserFactory;
import com.selsalin.iEmployee.emp.activity.EmployeeInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestSupport {

	private Activity settings() throws Exception {
		Activity index = login("zhangsan", "123456");
		// tile needs the menu to be built, and before that text returns null, so the method waits
		// for the settings label.
		await(() -> text(index.getWindow().getDecorView(), "系统设置") != null);
		return tile(index, "系统设置");
	}

	private Intent started() {
		// Takes the next started intent without building it, for screens the test only inspects.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void showsTheVersionOpensItsScreensAndLogsOut() throws Exception {
		Activity setting = settings();
		assertEquals("1.0", ((TextView) setting.findViewById(R.id.version_name)).getText().toString());
		assertEquals(View.GONE, setting.findViewById(R.id.change_normal_version).getVisibility());
		setting.findViewById(R.id.about).performClick();
		// The about entry starts a VIEW intent on a web address.
		assertEquals("http://www.company.example", started().getDataString());
		setting.findViewById(R.id.my_infomation).performClick();
		assertEquals(EmployeeInfoActivity.class.getName(), started().getComponent().getClassName());
		setting.findViewById(R.id.change_pwd).performClick();
		assertEquals(ChangePwdActivity.class.getName(), started().getComponent().getClassName());

		// Logout returns to the login screen with the account still filled in and deletes the
		// userinfo record.
		setting.findViewById(R.id.cancel_account).performClick();
		Activity login = next();
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals("zhangsan", ((TextView) login.findViewById(R.id.account)).getText().toString());
		assertNull(DbHelper.queryTById(app, StoragePo.class, "userinfo"));
	}

	@Test
	public void versionCheckToastsWhenCurrentAndOffersTheDownloadWhenNot() throws Exception {
		Activity setting = settings();
		setting.findViewById(R.id.version_detection).performClick();
		// The server's version equals the app's 1.0, so the check only shows a toast.
		await(() -> "已经是最新版本.".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject latest = server.data.getJSONObject("appVersion");
		// A higher version brings a confirm dialog, whose positive button starts the download url.
		latest.put("version", "1.1");
		setting.findViewById(R.id.version_detection).performClick();
		AlertDialog[] dialog = new AlertDialog[1];
		// Skips the progress dialog shown during the request, as in the main menu test.
		await(() -> !((dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) instanceof ProgressDialog) && dialog[0] != null);
		assertEquals("有新版本，确定更新 ?", shadowOf(dialog[0]).getMessage().toString());
		dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] browser = new Intent[1];
		await(() -> (browser[0] = started()) != null);
		assertEquals(latest.getString("url"), browser[0].getDataString());

		// forced: straight to the download
		latest.put("ifForce", true);
		// No dialog this time: the click leads straight to the download intent.
		setting.findViewById(R.id.version_detection).performClick();
		await(() -> (browser[0] = started()) != null);
		assertEquals(latest.getString("url"), browser[0].getDataString());
	}

	@Test
	public void changePasswordChecksTheOldOneAndStoresTheNewOne() throws Exception {
		Activity setting = settings();
		setting.findViewById(R.id.change_pwd).performClick();
		Activity change = next();
		((TextView) change.findViewById(R.id.old_pwd)).setText("111111");
		((TextView) change.findViewById(R.id.new_pwd)).setText("abcdef");
		// The old password does not match, so the server keeps the stored one.
		change.findViewById(R.id.submit).performClick();
		await(() -> "原密码错误.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", server.user("zhangsan").getString("password"));

		((TextView) change.findViewById(R.id.old_pwd)).setText("123456");
		// Only old_pwd changes; new_pwd still holds the value typed above.
		change.findViewById(R.id.submit).performClick();
		await(() -> "密码修改成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(change.isFinishing());
		assertEquals("abcdef", server.user("zhangsan").getString("password"));
		// The new password is saved both on the server and in the local user record.
		assertEquals("abcdef", UserFactory.getUser(app).getPassword());
	}
}
