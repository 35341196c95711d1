/*
 * Starts SplashActivity twice. With no stored user it opens the login screen; after a login there,
 * the second start goes straight to IndexActivity with the stored user.
 */
package com.selsalin.bas.activity;

import android.app.Activity;
import android.widget.TextView;

import com.selsalin.AppTestSupport;
import com.selsalin.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SplashActivityTest extends AppTestSupport {

	@Test
	public void opensTheLoginScreenWithoutAStoredUserAndTheMenuWithOne() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity login = next();
		assertEquals(LoginActivity.class, login.getClass());
		((TextView) login.findViewById(R.id.account)).setText("zhangsan");
		((TextView) login.findViewById(R.id.pwd)).setText("123456");
		login.findViewById(R.id.login).performClick();
		assertEquals(IndexActivity.class, next().getClass());

		// the next start logs in silently with the stored user
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The first start's intents were all taken by next above, so this one comes from the
		// second splash.
		assertEquals(IndexActivity.class, next().getClass());
	}
}
