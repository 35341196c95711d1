/*
 * Checks BActivity's setup hooks and its handling of the start bundle, through a subclass that
 * records each hook into steps.
 */
package com.talvoto.common.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BActivityTest {

	public static class TestActivity extends BActivity {
		String steps = "";

		@Override
		protected void onBeforeDo() {
			steps += "beforeDo ";
		}

		@Override
		protected void doView() {
			steps += "view ";
		}

		@Override
		protected void doListener() {
			steps += "listener ";
		}

		@Override
		protected void doHandler() {
			steps += "handler ";
		}

		@Override
		protected void doAfterInit() {
			// Reads k from $bundle, so the trace shows which bundle the screen ended up with.
			steps += "after:" + $bundle.getString("k");
		}
	}

	@Test
	public void runsTheHooksInOrderAndPassesItsBundleToAScreenWithoutExtras() {
		// The __title_ extra sets both the window title and $title.
		Intent intent = new Intent().putExtra("__title_", "请假").putExtra("k", "v");
		TestActivity first = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		assertEquals("请假", first.getTitle().toString());
		assertEquals("请假", first.$title);
		assertEquals("beforeDo view listener handler after:v", first.steps);

		// started without extras: reuses the stored bundle, title included
		TestActivity second = Robolectric.buildActivity(TestActivity.class).setup().get();
		// This must run after the first screen, because the bundle it falls back on is the one the
		// first screen kept.
		assertEquals("请假", second.$title);
		// Only the tail from after onward is compared, and the v shows that doAfterInit read k
		// from that kept bundle.
		assertEquals("after:v", second.steps.substring(second.steps.indexOf("after")));
	}
}
