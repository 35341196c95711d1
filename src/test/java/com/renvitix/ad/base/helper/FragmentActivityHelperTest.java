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

@RunWith(RobolectricTestRunner.class)
public class FragmentActivityHelperTest {

	@Test
	public void showsOneTabFragmentAndReusesIt() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentActivityHelper helper = new FragmentActivityHelper(activity,
				new Class<?>[] { Fragment.class, ListFragment.class }, android.R.id.content);

		Fragment first = helper.onChanged(0);
		activity.getSupportFragmentManager().executePendingTransactions();
		Fragment second = helper.onChanged(1);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(first.isHidden());
		assertFalse(second.isHidden());

		assertSame(first, helper.onChanged(0));
		activity.getSupportFragmentManager().executePendingTransactions();
		assertFalse(first.isHidden());
		assertTrue(second.isHidden());
		assertEquals(2, activity.getSupportFragmentManager().getFragments().size());

		// a second activity's helper leaves this activity's fragment shown
		FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		new FragmentActivityHelper(other, new Class<?>[] { ListFragment.class }, android.R.id.content).onChanged(0);
		other.getSupportFragmentManager().executePendingTransactions();
		assertFalse(first.isHidden());
	}
}
