/*
 * Feeds synthetic camera preview frames to MipcaActivityCapture. A frame holding a QR code must
 * finish the activity with RESULT_OK and the decoded text as the result extra. The camera is
 * registered with ShadowCamera before setup, and surfaceCreated is called by hand on the fake
 * holder, which makes the activity open the camera and start previewing. A blank frame must leave
 * the activity running.
 */
package com.renvitix.ad.module.codescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvitix.ad.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

	/** An NV21 frame of the camera's 640x480 preview: a white luminance plane with the code drawn in. */
	private static byte[] frame(String text) throws Exception {
		// NV21 is a full-size luminance plane followed by interleaved chroma at a quarter of the
		// size, so 640x480 needs 640 * 480 * 3 / 2 = 460800 bytes. Filling with 0xFF makes the
		// luminance plane white.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 0xFF);
		if (text != null) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++)
					if (m.get(x, y))
						nv21[(60 + y) * 640 + 140 + x] = 0;
		}
		return nv21;
	}

	@Test
	public void decodesQrCodeFromPreviewFrameAndReturnsIt() throws Exception {
		// Registers camera 0, so the activity has a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		MipcaActivityCapture activity = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		SurfaceView preview = activity.findViewById(R.id.capture_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		ShadowCamera camera = shadowOf(activity.camera);
		assertTrue(camera.isPreviewing());

		// A frame without a code keeps the screen scanning.
		camera.invokePreviewCallback(frame(null));
		assertFalse(activity.isFinishing());

		String text = "{\"regAddr\":\"A1\",\"uuid\":\"u-1\",\"lat\":31.2,\"lng\":121.5}";
		camera.invokePreviewCallback(frame(text));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("result"));
	}
}
