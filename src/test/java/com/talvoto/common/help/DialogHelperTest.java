/*
 * Checks which buttons DialogHelper.show gives a dialog in three of its forms, along with its
 * default title, its labels and whether it can be cancelled.
 */
package com.talvoto.common.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

	@Test
	public void cancelButtonOnlyOnNonCancelableDialogs() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A StringBuilder lets the anonymous listener record clicks through an effectively final
		// reference.
		final StringBuilder clicked = new StringBuilder();
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clicked.append("cancel");
			}
		};

		// With no title and no button array, the dialog is titled 提示 and stays cancelable, and it
		// hides its negative button even though a cancel listener is passed.
		DialogHelper.show(activity, null, "确定退出?", null, cancel);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).isCancelable());
		assertEquals("确认", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is idled before isShowing is read, so anything the click queued has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// With the trailing false the dialog is not cancelable, and its negative button is the way
		// out, calling the cancel listener.
		DialogHelper.show(activity, "删除", "确定删除?", null, cancel, false);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cancel", clicked.toString());

		// A one-entry button array labels the positive button and brings in a visible negative
		// button labelled 取消.
		DialogHelper.show(activity, null, "提交?", new Object[][] { { "提交" } });
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提交", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}
}
