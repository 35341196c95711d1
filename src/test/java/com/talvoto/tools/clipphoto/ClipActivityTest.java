/*
 * Gives ClipActivity a 400 by 200 PNG through the "path" extra and presses OK without moving the
 * image. It then checks for RESULT_OK and a "path" extra naming a 200 by 200 clip from the middle
 * of the picture, half red and half blue.
 */
package com.talvoto.tools.clipphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.talvoto.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ClipActivityTest {

	@Test
	public void returnsTheFramedSquareOfTheImage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 400x200: red left half, blue right half
		BufferedImage src = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = src.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 200, 200);
		g.setColor(Color.BLUE);
		g.fillRect(200, 0, 200, 200);
		File in = File.createTempFile("photo", ".png");
		ImageIO.write(src, "png", in);

		Intent intent = new Intent().putExtra("path", in.getAbsolutePath());
		ClipActivity activity = Robolectric.buildActivity(ClipActivity.class, intent).setup().get();
		// Lets layout and the work posted during setup finish, so the image and frame are placed
		// before OK is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.clip_ok).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		BufferedImage clipped = ImageIO.read(new File(shadowOf(activity).getResultIntent().getStringExtra("path")));
		// the frame covers the middle square: x 100..300 of the picture
		assertEquals(200, clipped.getWidth());
		assertEquals(200, clipped.getHeight());
		// Clip x 10 is picture x 110, left of 200, so it is red; clip x 190 is picture x 290, so
		// it is blue.
		assertEquals(Color.RED.getRGB(), clipped.getRGB(10, 100));
		assertEquals(Color.BLUE.getRGB(), clipped.getRGB(190, 100));
	}
}
