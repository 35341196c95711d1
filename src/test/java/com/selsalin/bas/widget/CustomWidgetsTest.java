/*
 * Checks that CustomButton, CustomEditText and CustomTextView each load their typeface from the
 * font file in the app's assets.
 */
package com.selsalin.bas.widget;

import android.widget.TextView;

import com.selsalin.AppTestSupport;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import static org.junit.Assert.assertEquals;

public class CustomWidgetsTest extends AppTestSupport {

	@Test
	public void theyTakeTheirFontFromTheAssets() {
		for (TextView view : new TextView[] {new CustomButton(app), new CustomEditText(app), new CustomTextView(app)}) {
			// Robolectric's legacy Typeface shadow records the font description the typeface was
			// created from.
			ShadowLegacyTypeface font = Shadow.extract(view.getTypeface());
			assertEquals("fonts/NotoSansHans-DemiLight.ttf", font.getFontDescription().getFamilyName());
		}
	}
}
