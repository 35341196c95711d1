/*
 * Runs the web activities under Robolectric, whose WebView shadow records the loaded URL, the
 * registered JavaScript objects and the chrome client instead of loading pages. The tests cover
 * the bar extras of BCustomWebActivity, the JavaScriptInterfaceImpl bridge that JsWebActivity
 * registers during setup, and both file chooser paths, each of which must answer the page's
 * callback and clear its field.
 */
package com.renvitix.ad.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitix.ad.base.R;
import com.renvitix.ad.base.web.JavaScriptInterfaceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BWebActivityTest {

	/** A page that registers the renvitix JS bridge, as doJavascriptInterface is meant for. */
	public static class JsWebActivity extends BWebActivity {
		/**
		 * Package-private so the test can read the bridge it registered.
		 */
		JavaScriptInterfaceImpl jsi;

		@Override
		protected void doJavascriptInterface() {
			jsi = new JavaScriptInterfaceImpl(this);
			registerJavaScriptInterface("app", jsi);
		}
	}

	@Test
	public void customWebLoadsTheUrlAndShowsTitleColourAndBack() {
		Intent intent = new Intent().putExtra("__url_", "http://127.0.0.1/notice.html")
				.putExtra("__title_", "公告").putExtra("__bgcolor_", 0xFF336699).putExtra("__back_allow_", true);
		BCustomWebActivity activity = Robolectric.buildActivity(BCustomWebActivity.class, intent).setup().get();
		// The shadow only records the URL; nothing is fetched.
		assertEquals("http://127.0.0.1/notice.html", shadowOf(activity.getWebView()).getLastLoadedUrl());
		assertEquals("公告", ((TextView) activity.findViewById(R.id.base_module_tbar_title)).getText().toString());
		View bar = ((ViewGroup) activity.findViewById(R.id.custom_actionbar_container)).getChildAt(0);
		assertEquals(0xFF336699, ((ColorDrawable) bar.getBackground()).getColor());
		View back = activity.getTbarViewHelper().getBackView();
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(activity.isFinishing());

		// Without "__back_allow_" the back view is hidden.
		activity = Robolectric.buildActivity(BCustomWebActivity.class,
				new Intent().putExtra("__url_", "http://127.0.0.1/notice.html")).setup().get();
		assertEquals(View.GONE, activity.getTbarViewHelper().getBackView().getVisibility());
	}

	@Test
	public void jsBridgeAnswersThePage() {
		Intent intent = new Intent().putExtra("__url_", "http://127.0.0.1/form.html")
				.putExtra("key_webview_url_params", "{\"id\":7}");
		JsWebActivity activity = Robolectric.buildActivity(JsWebActivity.class, intent).setup().get();
		JavaScriptInterfaceImpl jsi = activity.jsi;
		assertSame(jsi, shadowOf(activity.getWebView()).getJavascriptInterface("app"));
		assertEquals("{\"id\":7}", jsi.getParams());

		jsi.setItem("token", "abc");
		assertEquals("abc", jsi.getItem("token"));
		assertNull(jsi.getItem("missing"));

		jsi.showToast("已保存");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());

		jsi.setTitleDelayed("详情", 500);
		// The paused main looper's clock moves 400ms, short of the 500ms delay, so the title is
		// unchanged; 100ms more reaches it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse("详情".equals(activity.getTitle().toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("详情", activity.getTitle().toString());

		assertFalse(jsi.exists("file:///android_asset/error.html"));
	}

	@Test
	public void fileInputOpensTheChooserAndThePageIsAlwaysAnswered() {
		JsWebActivity activity = Robolectric.buildActivity(JsWebActivity.class,
				new Intent().putExtra("__url_", "http://127.0.0.1/form.html")).setup().get();
		// Each slot records what a callback received; "none" tells a callback that was never
		// called apart from one answered with null.
		final Object[] got = { "none", "none" };
		assertTrue(shadowOf(activity.getWebView()).getWebChromeClient()
				.onShowFileChooser(activity.getWebView(), v -> got[0] = v, null));
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A cancel still answers the callback, with null, and the stored callback is dropped
		// before the next request.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(got[0]);
		assertNull(activity.mUploadMessageForAndroid5);

		// an image whose path cannot be resolved answers the older chooser with nothing
		activity.mUploadMessage = v -> got[1] = v;
		activity.onActivityResult(BWebActivity.FILECHOOSER_RESULTCODE, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://nowhere/1")));
		assertNull(got[1]);
		assertNull(activity.mUploadMessage);
	}
}
