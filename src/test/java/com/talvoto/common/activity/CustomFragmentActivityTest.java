/*
 * Checks CustomFragmentActivity in several ways: the custom bar built from extras, a hosted
 * BFragment that sees the screen's title, leaving through the home view, starting without a custom
 * bar, and a fragment keeping its arguments across a start without extras and a recreation.
 */
package com.talvoto.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvoto.common.R;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.model.CustomActionBarOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomFragmentActivityTest {

	@Test
	public void showsTitleColourAndBackAndHostsAFragmentWithItsBundle() {
		Intent intent = new Intent().putExtra("__title_", "离职").putExtra("__bgcolor_", "#FF8800");
		CustomFragmentActivity activity = Robolectric.buildActivity(CustomFragmentActivity.class, intent).setup().get();
		View bar = activity.getActionBar().getCustomView();
		assertEquals("离职", ((TextView) bar.findViewById(R.id.title)).getText().toString());
		assertEquals(Color.parseColor("#FF8800"), ((ColorDrawable) bar.getBackground()).getColor());

		// A container with a generated id is made the content view, so replaceFragment has a view
		// to place the fragment in.
		FrameLayout container = new FrameLayout(activity);
		container.setId(View.generateViewId());
		activity.setContentView(container);
		activity.replaceFragment(BFragment.class, container.getId(), false);
		// Idling the main looper carries out any fragment transaction still queued, so
		// findFragmentById below sees the result.
		shadowOf(Looper.getMainLooper()).idle();
		BFragment fragment = (BFragment) activity.getSupportFragmentManager().findFragmentById(container.getId());
		// bFragment must point at the very fragment held by the manager, and that fragment's title
		// comes from the activity's __title_ extra.
		assertSame(activity.bFragment, fragment);
		assertEquals("离职", fragment.getActivityTitle());

		bar.findViewById(R.id.home).performClick();
		// Clicking home sets isForce as well as finishing the activity.
		assertTrue(activity.isForce);
		assertTrue(activity.isFinishing());
	}

	public static class NoCustomBar extends CustomFragmentActivity {
		@Override
		public boolean onCreateCustomActionBar(CustomActionBarOption cabo) {
			// Returning false skips the custom view, and the test shows the activity still sets up
			// with a colour extra and no view.
			return false;
		}
	}

	@Test
	public void aBarWithoutCustomViewStillStarts() {
		Intent intent = new Intent().putExtra("__bgcolor_", "#FF8800");
		NoCustomBar activity = Robolectric.buildActivity(NoCustomBar.class, intent).setup().get();
		assertNull(activity.getActionBar().getCustomView());
	}

	@Test
	public void aFragmentKeepsItsArgumentsWithoutExtrasAndAcrossRecreation() {
		ActivityController<CustomFragmentActivity> controller = Robolectric.buildActivity(CustomFragmentActivity.class).setup();
		Bundle args = new Bundle();
		args.putString("__title_", "离职");
		// commitNow adds the fragment at once, so its title can be read on the next line without
		// idling.
		controller.get().getSupportFragmentManager().beginTransaction()
				.add(BFragment.newInstance(BFragment.class, args), "f").commitNow();
		assertEquals("离职", ((BFragment) controller.get().getSupportFragmentManager().findFragmentByTag("f")).getActivityTitle());
		// recreate rebuilds the activity, yet the fragment is found again by its tag and still
		// reads its title from its own arguments.
		controller.recreate();
		assertEquals("离职", ((BFragment) controller.get().getSupportFragmentManager().findFragmentByTag("f")).getActivityTitle());
	}
}
