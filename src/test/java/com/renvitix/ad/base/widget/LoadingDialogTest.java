/*
 * Shows LoadingDialog at an offset and checks its default text, its window position, its enter
 * animation, and dismissal by tap. A tap on the content's parent view should dismiss the dialog
 * only while it is cancelable, and setText should change the visible text while the dialog is
 * showing.
 */
package com.renvitix.ad.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.TypedArray;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void showsWaitTextFadesInAndDismissesOnTapOnlyWhenCancelable() {
		LoadingDialog dialog = new LoadingDialog(activity);
		// show(x, y) is expected to put those coordinates into the window's layout attributes.
		dialog.show(10, 20);
		TextView content = (TextView) dialog.findViewById(R.id.loading_dialog_content);
		assertEquals("请稍候...", content.getText().toString());
		assertEquals(10, dialog.getWindow().getAttributes().x);
		assertEquals(20, dialog.getWindow().getAttributes().y);

		// The window animation style brings the fade-in.
		TypedArray a = activity.obtainStyledAttributes(dialog.getWindow().getAttributes().windowAnimations,
				new int[] { android.R.attr.windowEnterAnimation });
		assertEquals(R.anim.alpha_widget_loading_dialog_in, a.getResourceId(0, 0));
		a.recycle();

		dialog.setCancelable(false);
		dialog.setText("上传中");
		((android.view.View) content.getParent()).performClick();
		assertTrue(dialog.isShowing());
		assertEquals("上传中", content.getText().toString());

		dialog.setCancelable(true);
		((android.view.View) content.getParent()).performClick();
		assertFalse(dialog.isShowing());
	}
}
