/*
 * Static helpers that rewrite a TextView's text as a SpannableString with added spans, or return
 * converted text for setText.
 */
package com.renvitix.ad.base.helper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.widget.TextView;

/**
 * Text layout helpers for TextViews.
 */
public class TextViewHelper {

	/**
	 * Indents the first line of the current text by the given number of (Chinese) characters.
	 */
	public static void indent(TextView tv, int chars) {
		SpannableString s = new SpannableString(tv.getText());
		// Example: a glyph 40 px wide and chars 2 give an 80 px first-line margin; later lines get
		// 0.
		int margin = (int) (tv.getPaint().measureText("中") * chars);
		s.setSpan(new LeadingMarginSpan.Standard(margin, 0), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// Text set later with setText replaces these spans.
		tv.setText(s);
	}

	/**
	 * Turns half-width characters into full-width ones, so mixed Chinese, digits and signs wrap
	 * evenly instead of breaking a line early before a run of Latin characters.
	 */
	public static CharSequence toText(String text) {
		char[] c = text.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				// U+3000 is the ideographic space, as wide as one Chinese character.
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				// Printable ASCII 33 to 126 maps to U+FF01 to U+FF5E, so 'A' (65) becomes 65313,
				// 'Ａ'; control characters and everything above 126 stay as they are.
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * Colours the first occurrence of part in the current text and, when textSizePx is above
	 * 0, sets its size in pixels (-1 keeps the size).
	 */
	public static void changePartText(TextView tv, String part, int color, int textSizePx) {
		SpannableString s = new SpannableString(tv.getText());
		// Only the first match is styled; a missing part leaves the text untouched.
		int start = s.toString().indexOf(part);
		if (start < 0) {
			return;
		}
		int end = start + part.length();
		s.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (textSizePx > 0) {
			s.setSpan(new AbsoluteSizeSpan(textSizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(s);
	}
}
