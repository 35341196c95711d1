/*
 * Checks the hidden server chooser reached by long-pressing the login logo. Three long presses
 * open the chooser; picking a preset row or typing an address changes the base path that both
 * HttpHelper classes return. The second part starts a separate HrServer whose user has a different
 * password, so a successful login proves that requests went to the newly chosen address.
 */
package com.selsalin.bas.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalin.AppTestSupport;
import com.selsalin.R;
import com.selsalin.bas.activity.IndexActivity;
import com.selsalin.bas.activity.SplashActivity;
import com.selsalin.bas.help.HttpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.HrServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChoiceBasePathFragmentTest extends AppTestSupport {

	@Test
	public void threeLongPressesOnTheLogoChooseTheServerOfTheNextRequest() throws Exception {
		// The splash screen forwards to the login screen, which next() then returns.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity login = next();
		View logo = login.findViewById(R.id.login_logo_container);
		logo.performLongClick();
		logo.performLongClick();
		// Two long presses are not enough: nothing has been started yet.
		assertNull(shadowOf(app).getNextStartedActivity());
		logo.performLongClick();
		Activity chooser = next();
		assertNotNull(text(chooser.getWindow().getDecorView(), "选择服务地址"));
		ListView list = chooser.findViewById(R.id.container_listview);
		list.performItemClick(null, 0, 0); // ALICE 开发机
		assertTrue(chooser.isFinishing());
		// Both the help and helper HttpHelper configs must report the same base path after the
		// choice.
		assertEquals("http://192.168.1.110:8080/open_cloud2/", HttpHelper.getHttpConfig(app).getBasePath());
		assertEquals("http://192.168.1.110:8080/open_cloud2/", com.selsalin.bas.helper.HttpHelper.getHttpConfig(app).getBasePath());

		// A second server on a port taken from port(), stopped in finally so it does not outlive
		// the test.
		HrServer other = HrServer.start(0);
		try {
			// This password only works against the second server, so reaching the index screen
			// proves the switch.
			other.user("zhangsan").put("password", "999999");
			String address = "http://127.0.0.1:" + other.port() + "/";
			// Another three presses are needed to open the chooser again.
			for (int i = 0; i < 3; i++) {
				logo.performLongClick();
			}
			chooser = next();
			((TextView) chooser.findViewById(R.id.base_path_address)).setText(address);
			chooser.findViewById(R.id.base_path_submit).performClick();
			assertEquals("服务地址已变更为:" + address, ShadowToast.getTextOfLatestToast());
			((TextView) login.findViewById(R.id.account)).setText("zhangsan");
			((TextView) login.findViewById(R.id.pwd)).setText("999999");
			login.findViewById(R.id.login).performClick();
			assertEquals(IndexActivity.class, next().getClass());
		} finally {
			other.stop();
		}
	}
}
