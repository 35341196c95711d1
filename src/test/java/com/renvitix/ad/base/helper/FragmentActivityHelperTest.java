/*
 * Drives FragmentActivityHelper.onChanged as a tab switch and checks that it adds each tab's
 * fragment once, shows only the chosen one and hides the rest. Each onChanged is followed by
 * executePendingTransactions because the visibility checks need the committed state. The last part
 * recreates an activity to see that a new helper also hides fragments restored from before.
 */
package com.renvitix.ad.base.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragmentActivityHelperTest {

	@Test
	public void showsOneTabFragmentAndReusesIt() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Position i of the class array is tab i; fragments go into the content view.
		FragmentActivityHelper helper = new FragmentActivityHelper(activity,
				new Class<?>[] { Fragment.class, ListFragment.class }, android.R.id.content);

		Fragment first = helper.onChanged(0);
		activity.getSupportFragmentManager().executePendingTransactions();
		Fragment second = helper.onChanged(1);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(first.isHidden());
		assertFalse(second.isHidden());

		// Choosing tab 0 again returns the same instance, and only two fragments ever exist.
		assertSame(first, helper.onChanged(0));
		activity.getSupportFragmentManager().executePendingTransactions();
		assertFalse(first.isHidden());
		assertTrue(second.isHidden());
		assertEquals(2, activity.getSupportFragmentManager().getFragments().size());

		// a second activity's helper leaves this activity's fragment shown
		FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		new FragmentActivityHelper(other, new Class<?>[] { ListFragment.class }, android.R.id.content).onChanged(0);
		other.getSupportFragmentManager().executePendingTransactions();
		// Hide and show act only on the helper's own activity.
		assertFalse(first.isHidden());

		// recreated on the second tab, a new helper hides it when the first tab is chosen
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		helper = new FragmentActivityHelper(screen.get(), new Class<?>[] { Fragment.class, ListFragment.class }, android.R.id.content);
		helper.onChanged(1);
		screen.get().getSupportFragmentManager().executePendingTransactions();
		activity = screen.recreate().get();
		new FragmentActivityHelper(activity, new Class<?>[] { Fragment.class, ListFragment.class }, android.R.id.content).onChanged(0);
		activity.getSupportFragmentManager().executePendingTransactions();
		// get(0) is the second-tab fragment restored by the recreate, listed before the first-tab
		// fragment added just now.
		assertTrue(activity.getSupportFragmentManager().getFragments().get(0).isHidden());
	}
}
