/*
 * Exercises ContractionLayout inside a Robolectric FragmentActivity. In the first test, header
 * taps open and close the content, the init listener's fragment goes into the content container on
 * the first open only, forbidContraction keeps the content open, and the state listener logs each
 * change. The second test checks that text, bottomHeight and drawableDefault given as XML
 * attributes apply before any tap.
 */
package com.talvoto.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvoto.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContractionLayoutTest {

	@Test
	public void headerTapTogglesContentAndCreatesTheFragmentOnce() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A one-element array lets the anonymous listener count its calls through a final local.
		final int[] created = { 0 };
		final StringBuilder states = new StringBuilder();
		ContractionLayout cl = new ContractionLayout(activity);
		activity.setContentView(cl);
		cl.setText("教育经历");
		cl.setOnInitFragmentListener(new ContractionLayout.OnInitFragmentListener() {
			@Override
			public Fragment getFragment(ContractionLayout contractionLayout) {
				created[0]++;
				return new Fragment();
			}
		});
		cl.setOnContractionStateChangeListener(new ContractionLayout.OnContractionStateChangeListener() {
			@Override
			public void onContraction(ContractionLayout contractionLayout) {
				states.append("closed ");
			}

			@Override
			public void onOpen(ContractionLayout contractionLayout) {
				states.append("open ");
			}
		});
		View header = cl.findViewById(R.id.widget_contraction_visiablearea);
		View bottom = cl.findViewById(R.id.widget_contraction_bottomview);
		// The content container is taken as the second child of the header's parent.
		ViewGroup content = (ViewGroup) ((ViewGroup) header.getParent()).getChildAt(1);

		header.performClick();
		// Runs the work posted to the main looper, such as a fragment commit, before the asserts
		// check the container.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		assertSame(cl.getFragment(), activity.getSupportFragmentManager().findFragmentById(content.getId()));

		header.performClick();
		assertEquals(View.GONE, content.getVisibility());
		assertEquals(View.VISIBLE, bottom.getVisibility());
		header.performClick();
		// The third tap reopens with the first fragment, so the listener was asked for one only
		// once.
		assertEquals(1, created[0]);

		cl.forbidContraction();
		// Contraction is forbidden, so this tap keeps the content open and logs nothing, leaving
		// three states in the log.
		header.performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals("open closed open ", states.toString());
	}

	@Test
	public void xmlTextBottomHeightAndClosedIconShowFromTheStart() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ContractionLayout cl = new ContractionLayout(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.text, "教育经历").addAttribute(R.attr.bottomHeight, "8px")
				.addAttribute(R.attr.drawableDefault, "@drawable/cog").build());
		assertEquals("教育经历", ((TextView) cl.findViewById(R.id.widget_contraction_text)).getText().toString());
		// 8px is a raw pixel size, so the strip is 8 pixels high at any density.
		assertEquals(8, cl.findViewById(R.id.widget_contraction_bottomview).getLayoutParams().height);
		assertNotNull(((ImageView) cl.findViewById(R.id.widget_contraction_imageview)).getDrawable());
	}
}
