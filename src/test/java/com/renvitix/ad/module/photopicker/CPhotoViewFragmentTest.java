/*
 * Opens CPhotoViewFragment in BSingleFrgmentActivity with four image URIs and a starting index of
 * 2. It deletes the shown image twice, then checks that done returns the images that are left.
 * Each delete removes the current page from the adapter, and the result keeps the remaining images
 * in their original order.
 */
package com.renvitix.ad.module.photopicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.renvitix.ad.base.activity.BSingleFrgmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CPhotoViewFragmentTest {

    @Test
    public void deletesTheShownImagesAndReturnsTheRest() {
        ArrayList<String> imgs = new ArrayList<String>(Arrays.asList(
                "file:///sdcard/a.jpg", "file:///sdcard/b.jpg", "file:///sdcard/c.jpg", "file:///sdcard/d.jpg"));
        // __cls_name_ selects the fragment; selectItem is the page shown first, and imgs is the
        // list that the deletes shrink.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BSingleFrgmentActivity.class)
                .putExtra("__cls_name_", CPhotoViewFragment.class.getName())
                .putExtra("selectItem", 2)
                .putStringArrayListExtra("imgs", imgs);
        FragmentActivity activity = Robolectric.buildActivity(BSingleFrgmentActivity.class, intent).setup().get();
        CPhotoViewFragment viewer = (CPhotoViewFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(4, viewer.adapter.getCount());
        // The pager opens on index 2, the third URI.
        assertEquals(2, viewer.mViewager.getCurrentItem());

        // c is shown and deleted; the pager then shows d, and the next delete removes d.
        viewer.vDelete.performClick();
        assertEquals(3, viewer.adapter.getCount());
        viewer.vDelete.performClick();
        // After the two deletes, done sets RESULT_OK with the list that is left, a and b.
        viewer.vDone.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("file:///sdcard/a.jpg", "file:///sdcard/b.jpg"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("result"));
    }
}
