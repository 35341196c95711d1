/*
 * Checks that CustomWebViewActivity loads the __url_ extra into $webView, keeps followed links in
 * the same view, and copies each page title into the bar title.
 */
package com.talvoto.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talvoto.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewActivityTest {

	@Test
	public void loadsTheUrlKeepsLinksInsideAndShowsThePageTitle() {
		Intent intent = new Intent().putExtra("__url_", "http://127.0.0.1/help.html").putExtra("__title_", "帮助");
		CustomWebViewActivity activity = Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf(activity.$webView);
		assertEquals("http://127.0.0.1/help.html", web.getLastLoadedUrl());
		TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.title);
		assertEquals("帮助", title.getText().toString());

		// Returning true means the client handled the link, and the last loaded URL shows it
		// loaded the page into $webView itself.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.$webView, "http://127.0.0.1/faq.html"));
		assertEquals("http://127.0.0.1/faq.html", web.getLastLoadedUrl());
		// A title reported by the page replaces the bar title that came from the extra.
		web.getWebChromeClient().onReceivedTitle(activity.$webView, "常见问题");
		assertEquals("常见问题", title.getText().toString());
	}
}
