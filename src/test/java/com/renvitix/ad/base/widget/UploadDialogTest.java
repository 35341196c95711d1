/*
 * Checks that the photograph, gallery and dismiss buttons of UploadDialog each close the sheet,
 * and that the first two also run the listener given for them. The loop reopens the dialog before
 * every click, because the previous click closed it.
 */
package com.renvitix.ad.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadDialogTest {

	@Test
	public void eachButtonRunsItsActionAndClosesTheSheet() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UploadDialog dialog = new UploadDialog(activity);
		final List<String> done = new ArrayList<String>();
		dialog.setPhotographClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done.add("photograph");
			}
		});
		dialog.setGalleryClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done.add("gallery");
			}
		});
		// The dismiss button has no listener of its own, so it adds nothing to done; done lists
		// only the two actions, in click order.
		for (int id : new int[] { R.id.photo_choose_dialog_photograph, R.id.photo_choose_dialog_gallery, R.id.photo_choose_dialog_dismiss }) {
			dialog.show();
			dialog.findViewById(id).performClick();
			assertFalse(dialog.isShowing());
		}
		assertEquals("[photograph, gallery]", done.toString());
	}
}
