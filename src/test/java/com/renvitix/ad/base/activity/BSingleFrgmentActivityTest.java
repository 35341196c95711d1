/*
 * Starts the two single-fragment activities with extras naming a fragment class, a bar title, a
 * bar colour and a back flag, then checks where the bar ends up and what it shows.
 * BSingleFrgmentActivity draws the bar in its own window, while BSingleCFrgmentActivity leaves it
 * to a BCustomActionbarFragment's view. Both checks read the bar through text and color, and both
 * end by clicking back and expecting the activity to finish.
 */
package com.renvitix.ad.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvitix.ad.base.R;
import com.renvitix.ad.base.fragment.BCustomActionbarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BSingleFrgmentActivityTest {

	/** A fragment with its own bar, as FieldSignFragment is: its view holds the bar container. */
	public static class BarFragment extends BCustomActionbarFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The view is built in code; the container starts empty, and the assertions below find
			// the title and background placed inside it.
			FrameLayout root = new FrameLayout(getActivity());
			FrameLayout bar = new FrameLayout(getActivity());
			bar.setId(R.id.custom_actionbar_container);
			root.addView(bar);
			return root;
		}
	}

	private static String text(View root) {
		return ((TextView) root.findViewById(R.id.base_module_tbar_title)).getText().toString();
	}

	private static int color(View root) {
		// The bar is the container's first child, and its background must be a ColorDrawable or
		// the cast fails.
		View bar = ((ViewGroup) root.findViewById(R.id.custom_actionbar_container)).getChildAt(0);
		return ((ColorDrawable) bar.getBackground()).getColor();
	}

	@Test
	public void opensWithTheExtrasBarAndHostsTheNamedFragment() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BSingleFrgmentActivity.class)
				.putExtra("__cls_name_", Fragment.class.getName()).putExtra("__title_", "考勤异常信息")
				.putExtra("__bgcolor_", 0xFF008800).putExtra("__back_allow_", true);
		BSingleFrgmentActivity activity = Robolectric.buildActivity(BSingleFrgmentActivity.class, intent).setup().get();
		// The decor view lets the search reach the bar anywhere in the window.
		View root = activity.getWindow().getDecorView();
		assertEquals("考勤异常信息", text(root));
		assertEquals(0xFF008800, color(root));
		Fragment hosted = activity.getSupportFragmentManager().findFragmentById(R.id.base_tbar_framelayout);
		assertEquals(Fragment.class, hosted.getClass());
		// The extras are also handed to the fragment as its arguments.
		assertEquals("考勤异常信息", hosted.getArguments().getString("__title_"));
		activity.getTbarViewHelper().getBackView().performClick();
		assertTrue(activity.isFinishing());

		// No title, colour or back flag: the activity label, the bar's own colour and no back view.
		activity = Robolectric.buildActivity(BSingleFrgmentActivity.class,
				new Intent().putExtra("__cls_name_", Fragment.class.getName())).setup().get();
		root = activity.getWindow().getDecorView();
		// Without a title extra, the activity's own title is shown.
		assertEquals(activity.getTitle().toString(), text(root));
		assertEquals(activity.getResources().getColor(R.color.base_module_tbar_bg), color(root));
		assertEquals(View.GONE, activity.getTbarViewHelper().getBackView().getVisibility());
	}

	@Test
	public void singleCHostsAFragmentThatShowsItsOwnBar() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BSingleCFrgmentActivity.class)
				.putExtra("__cls_name_", BarFragment.class.getName()).putExtra("__title_", "外勤")
				.putExtra("__bgcolor_", 0xFF880000).putExtra("__back_allow_", true);
		BSingleCFrgmentActivity activity = Robolectric.buildActivity(BSingleCFrgmentActivity.class, intent).setup().get();
		// The only added fragment is the BarFragment, so the bar is searched for in its view, not
		// in the window.
		BarFragment fragment = (BarFragment) activity.getSupportFragmentManager().getFragments().get(0);
		View root = fragment.getView();
		assertEquals("外勤", text(root));
		assertEquals(0xFF880000, color(root));
		// The back view belongs to the fragment's helper, yet clicking it finishes the host
		// activity.
		fragment.getTbarViewHelper().getBackView().performClick();
		assertTrue(activity.isFinishing());
	}
}
