/*
 * Runs CPhotoPickerFragment inside BSingleCFrgmentActivity, started with an intent carrying the
 * fragment's class name, the preselected paths and a limit. Before each test, three images are
 * inserted into the media store and their DATA paths are kept, newest first. The first test checks
 * the grid, with the camera cell at position 0 followed by the images, the counter on the done
 * button, the limit, and the result list. The second test takes a photo through the camera intent,
 * with MediaScanner registered to answer the media store.
 */
package com.renvitix.ad.module.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.renvitix.ad.base.activity.BSingleCFrgmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CPhotoPickerFragmentTest {

    /** Paths of the device's images, newest first. */
    private final List<String> images = new ArrayList<String>();

    /**
     * open keeps the activity so the tests can read the activity it started and the result it set.
     */
    private FragmentActivity activity;

    @Before
    public void insertImages() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < 3; i++) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, "img" + i + ".jpg");
            image.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            // DATE_MODIFIED values 0, 1 and 2 make img2 the newest. Adding each path at index 0
            // leaves images in the order img2, img1, img0.
            image.put(MediaStore.Images.Media.DATE_MODIFIED, i);
            // The just-inserted row is queried for its DATA column to learn the file path the
            // store gave it.
            Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            c.moveToFirst();
            images.add(0, c.getString(0));
            c.close();
        }
    }

    /** Opens the picker the way AddFieldSignFragment does. */
    private CPhotoPickerFragment open(ArrayList<String> data, int limit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BSingleCFrgmentActivity.class)
                .putExtra("__cls_name_", CPhotoPickerFragment.class.getName())
                .putStringArrayListExtra("data", data)
                .putExtra("limit", limit);
        activity = Robolectric.buildActivity(BSingleCFrgmentActivity.class, intent).setup().get();
        // After setup, the picker is the only fragment, at index 0.
        return (CPhotoPickerFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private void tap(CPhotoPickerFragment picker, int position) {
        // Clicks the item_image child of a freshly built cell.
        picker.mAdapter.getView(position, null, picker.mGridView).findViewById(R.id.item_image).performClick();
    }

    @Test
    public void listsImagesSelectsUpToLimitAndReturnsResult() {
        // One image is preselected, with a limit of 2.
        CPhotoPickerFragment picker = open(new ArrayList<String>(Arrays.asList(images.get(0))), 2);
        // Three images plus the camera cell at position 0, whose item is null.
        assertEquals(4, picker.mAdapter.getCount());
        assertNull(picker.mAdapter.getItem(0));
        // The done button shows selected over limit: here 1 of 2.
        assertEquals("完成(1/2)", picker.handler.getText().toString());

        // Position 2 shows images.get(1), since position n holds images.get(n - 1) once the camera
        // cell is counted.
        tap(picker, 2);
        assertEquals("完成(2/2)", picker.handler.getText().toString());
        // At the limit neither another image nor the camera can be added.
        tap(picker, 3);
        tap(picker, 0);
        assertEquals(2, picker.mAdapter.getSelectedImages().size());
        // No activity was started, so the camera tap at position 0 was refused as well.
        assertNull(shadowOf(activity).getNextStartedActivity());

        picker.handler.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("file://" + images.get(0), "file://" + images.get(1)),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("result"));
    }

    /**
     * The device's media scanner as far as the camera intent needs it: starting the intent makes
     * the platform call MediaStore.scanFile on the file:// output; this one answers with that file's Uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // arg is the path being scanned; the answer carries that file's Uri under
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * None of the other operations is used here, so each one answers null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void takesPhotoAndReturnsIt() {
        // Registering under MediaStore.AUTHORITY sends the media store calls made during this test
        // to MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        CPhotoPickerFragment picker = open(new ArrayList<String>(), 8);
        assertEquals("完成(0/8)", picker.handler.getText().toString());

        // With nothing selected, a tap on position 0, the camera cell, is expected to start a
        // capture intent.
        tap(picker, 0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output Uri points at picker.path, the file the photo is to be written to.
        assertEquals(Uri.fromFile(new File(picker.path)), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("file://" + picker.path),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("result"));
    }
}
