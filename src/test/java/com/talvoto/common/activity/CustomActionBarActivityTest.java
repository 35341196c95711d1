/*
 * Checks that CustomActionBarActivity builds its custom bar from the __title_ and __bgcolor_
 * extras, passes the colour on when it starts another screen, and finishes when the bar's home
 * view is clicked.
 */
package com.talvoto.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.talvoto.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomActionBarActivityTest {

	@Test
	public void showsTitleAndColourAndTheBackIconLeaves() {
		Intent intent = new Intent().putExtra("__title_", "设置").putExtra("__bgcolor_", "#18B4ED");
		CustomActionBarActivity activity = Robolectric.buildActivity(CustomActionBarActivity.class, intent).setup().get();
		View bar = activity.getActionBar().getCustomView();
		assertEquals("设置", ((TextView) bar.findViewById(R.id.title)).getText().toString());
		// The bar background is a ColorDrawable holding the parsed colour, so the hex string and
		// the int compare equal once the string goes through Color.parseColor.
		assertEquals(Color.parseColor("#18B4ED"), ((ColorDrawable) bar.getBackground()).getColor());

		// the next screen gets the same colour and its own title
		activity.startActivity(CustomWebViewActivity.class, "关于", null);
		// getNextStartedActivity returns the intent built by the three-argument startActivity,
		// which carries the forwarded colour and the new title.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("#18B4ED", next.getStringExtra("__bgcolor_"));
		assertEquals("关于", next.getStringExtra("__title_"));

		bar.findViewById(R.id.home).performClick();
		assertTrue(activity.isFinishing());
	}
}
