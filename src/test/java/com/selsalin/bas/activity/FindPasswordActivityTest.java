/*
 * Goes from the login screen to the find-password screen through its forgot-password button. It
 * checks that the typed account is carried over, that an unknown account shows the server's error
 * toast and leaves the screen open, and that a known account shows the mail-sent toast and closes
 * the screen.
 */
package com.selsalin.bas.activity;

import android.app.Activity;
import android.widget.TextView;

import com.selsalin.AppTestSupport;
import com.selsalin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FindPasswordActivityTest extends AppTestSupport {

	@Test
	public void sendsTheTypedAccountAndShowsTheAnswer() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity login = next();
		((TextView) login.findViewById(R.id.account)).setText("nobody");
		login.findViewById(R.id.forget_pwd).performClick();
		Activity find = next();
		TextView account = find.findViewById(R.id.account);
		assertEquals("nobody", account.getText().toString());
		find.findViewById(R.id.submit).performClick();
		await(() -> "账号不存在.".equals(ShadowToast.getTextOfLatestToast()));
		// Because the screen stays open, the second submit below runs on the same screen.
		assertFalse(find.isFinishing());

		account.setText("zhangsan");
		find.findViewById(R.id.submit).performClick();
		await(() -> "重置密码的邮件已发送到 zhangsan@company.example ,请查收.".equals(ShadowToast.getTextOfLatestToast()));
		// isFinishing is true once the screen has called finish after the success answer.
		assertTrue(find.isFinishing());
	}
}
