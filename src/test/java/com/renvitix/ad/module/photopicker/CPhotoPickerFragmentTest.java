package com.renvitix.ad.module.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.renvitix.ad.base.activity.BSingleCFrgmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CPhotoPickerFragmentTest {

    private static final String DIR = "/sdcard/DCIM/";

    private FragmentActivity activity;

    /** The device holds a.jpg, b.jpg, c.jpg; the picker is opened the way AddFieldSignFragment opens it. */
    private CPhotoPickerFragment open(ArrayList<String> data, int limit) {
        String[] names = {"c.jpg", "b.jpg", "a.jpg"};
        for (int i = 0; i < names.length; i++) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, names[i]);
            image.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            image.put(MediaStore.Images.Media.DATE_MODIFIED, i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        android.database.Cursor dbg = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        while (dbg.moveToNext()) { StringBuilder b = new StringBuilder("DBG");
            for (int c = 0; c < dbg.getColumnCount(); c++) b.append(" ").append(dbg.getColumnName(c)).append("=").append(dbg.getString(c));
            System.out.println(b);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BSingleCFrgmentActivity.class)
                .putExtra("__cls_name_", CPhotoPickerFragment.class.getName())
                .putStringArrayListExtra("data", data)
                .putExtra("limit", limit);
        activity = Robolectric.buildActivity(BSingleCFrgmentActivity.class, intent).setup().get();
        return (CPhotoPickerFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private void tap(CPhotoPickerFragment picker, int position) {
        picker.mAdapter.getView(position, null, picker.mGridView).findViewById(R.id.item_image).performClick();
    }

    @Test
    public void listsImagesSelectsUpToLimitAndReturnsResult() {
        CPhotoPickerFragment picker = open(new ArrayList<String>(Arrays.asList(DIR + "a.jpg")), 2);
        assertEquals(4, picker.mAdapter.getCount());
        assertNull(picker.mAdapter.getItem(0));
        assertEquals("完成(1/2)", picker.handler.getText().toString());

        tap(picker, 2);
        assertEquals("完成(2/2)", picker.handler.getText().toString());
        // At the limit neither another image nor the camera can be added.
        tap(picker, 3);
        tap(picker, 0);
        assertEquals(2, picker.mAdapter.getSelectedImages().size());
        assertNull(shadowOf(activity).getNextStartedActivity());

        picker.handler.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("file://" + DIR + "a.jpg", "file://" + DIR + "b.jpg"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("result"));
    }

    @Test
    public void takesPhotoAndReturnsIt() {
        CPhotoPickerFragment picker = open(new ArrayList<String>(), 8);
        assertEquals("完成(0/8)", picker.handler.getText().toString());

        tap(picker, 0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(Uri.fromFile(new File(picker.path)), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("file://" + picker.path),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("result"));
    }
}
