package com.talvoto.tools.clipphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.talvoto.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipActivityTest {

	@Test
	public void returnsTheFramedSquareOfTheImage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 400x200: red left half, blue right half
		Bitmap src = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(src);
		canvas.drawColor(Color.RED);
		canvas.clipRect(200, 0, 400, 200);
		canvas.drawColor(Color.BLUE);
		File in = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(in);
		src.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Intent intent = new Intent().putExtra("path", in.getAbsolutePath());
		ActivityController<ClipActivity> controller = Robolectric.buildActivity(ClipActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ClipActivity activity = controller.get();
		activity.findViewById(R.id.clip_ok).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bitmap clipped = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("path"));
		// the frame covers the middle square: x 100..300 of the picture
		assertEquals(200, clipped.getWidth());
		assertEquals(200, clipped.getHeight());
		assertEquals(Color.RED, clipped.getPixel(10, 100));
		assertEquals(Color.BLUE, clipped.getPixel(190, 100));
	}
}
