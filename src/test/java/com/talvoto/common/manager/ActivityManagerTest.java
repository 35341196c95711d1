/*
 * Checks that ActivityManager tracks every screen built and treats the newest as current.
 * unregist(Class) finishes all screens of one class, and unregistAll finishes the rest.
 */
package com.talvoto.common.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvoto.common.activity.CustomActionBarActivity;
import com.talvoto.common.activity.CustomFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

	@Test
	public void unregistByClassFinishesOnlyThatScreenAndUnregistAllFinishesTheRest() {
		CustomFragmentActivity a = Robolectric.buildActivity(CustomFragmentActivity.class).setup().get();
		CustomActionBarActivity b = Robolectric.buildActivity(CustomActionBarActivity.class).setup().get();
		CustomFragmentActivity c = Robolectric.buildActivity(CustomFragmentActivity.class).setup().get();
		ActivityManager am = ActivityManager.getInstance();
		// c was built last, so it is the current screen.
		assertSame(c, am.getCurrentActivity());

		am.unregist(CustomFragmentActivity.class);
		assertTrue(a.isFinishing());
		assertTrue(c.isFinishing());
		assertFalse(b.isFinishing());
		// Removing both CustomFragmentActivity screens leaves b, built between them, as the
		// current screen.
		assertSame(b, am.getCurrentActivity());

		am.unregistAll();
		assertTrue(b.isFinishing());
	}
}
