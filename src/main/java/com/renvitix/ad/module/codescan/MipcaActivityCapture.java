/*
 * Scans a QR code from the camera preview: the surface callbacks open, start and release the
 * camera, while onPreviewFrame decodes one frame at a time and finishes with the text as the
 * result. Each frame is requested by a one-shot callback that is armed again only after a failed
 * decode, so at most one frame is in work at once.
 */
package com.renvitix.ad.module.codescan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvitix.ad.base.R;

import java.io.IOException;

/**
 * 
 * 【功　　能】二维码扫描
 *
 * 【说　　明】
 * 			相机预览，逐帧解码；解出后RESULT_OK返回，"result":二维码的文本
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;
	private Camera.Size previewSize;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_codescan_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Turn the landscape sensor image to the way the screen is held.
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		// getRotation returns 0 to 3, so this gives 0, 90, 180 or 270; a sensor at 90 with the
		// screen at rotation 0 yields 90, and at rotation 1 yields 0.
		int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
		camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
		// Read before the callback and preview start, so onPreviewFrame always has the size.
		previewSize = camera.getParameters().getPreviewSize();
		camera.setOneShotPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Clears any pending callback so no frame arrives after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 预览帧（NV21，前width*height字节为亮度）中解码二维码；解不出则等下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole frame, unrotated, is the scan area.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
				previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent i = new Intent();
			i.putExtra("result", result.getText());
			setResult(RESULT_OK, i);
			finish();
		} catch (ReaderException e) {
			// Re-arming asks for exactly one more frame.
			camera.setOneShotPreviewCallback(this);
		} finally {
			// Reset after both success and failure so each frame is decoded afresh.
			reader.reset();
		}
	}
}
