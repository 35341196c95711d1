/*
 * Loads the bitmap in onCreate, then initMatrix fits it to the frame after every layout. Drags and
 * pinches change one shared matrix, and each change passes through applyMatrix, which shifts the
 * image back over the frame before showing it. clip inverts the matrix to find the framed bitmap
 * pixels and writes them to a new PNG in the app's external files.
 */
package com.talvoto.tools.clipphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvoto.common.R;
import com.talvoto.tools.clipphoto.util.ImageTools;

import java.io.File;

/**
 * Crops the image file in extra "path" to the square frame. The image is moved with one finger and
 * zoomed with two, always covering the frame. OK returns RESULT_OK with the PNG of the framed part
 * in extra "path".
 */
public class ClipActivity extends Activity {

	/**
	 * Key of both the incoming image path and the returned PNG path.
	 */
	public static final String KEY_PATH = "path";

	private ImageView ivImage;

	private View vFrame;

	private Bitmap bitmap;

	/**
	 * Maps bitmap pixels to image view coordinates; initMatrix, both gestures and clip all use it.
	 */
	private final Matrix matrix = new Matrix();

	private final RectF frameRect = new RectF();

	// the least scale at which the image covers the frame
	private float minScale;

	/**
	 * Pointer position at the previous event, so each move applies only the change since then.
	 */
	private float lastX;

	private float lastY;

	private ScaleGestureDetector scaleDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_photo);
		setTitle(R.string.clip_photo);

		ivImage = (ImageView) findViewById(R.id.clip_image);
		vFrame = findViewById(R.id.clip_frame);

		bitmap = ImageTools.convertToBitmap(getIntent().getStringExtra(KEY_PATH), 1024, 1024);
		// A bitmap that cannot be decoded ends the activity here, so every later method uses
		// bitmap without a null check.
		if (bitmap == null) {
			Toast.makeText(this, R.string.clip_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		ivImage.setImageBitmap(bitmap);

		// The frame's size is known only after layout.
		vFrame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				// Each layout change resets the matrix, so zoom and offset return to the initial
				// fit.
				initMatrix();
			}
		});

		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float[] values = new float[9];
				matrix.getValues(values);
				// Only scale and translation are ever applied, so MSCALE_X is the current scale;
				// with minScale 0.5, scale 0.6 and a pinch factor of 0.5, the factor becomes 0.833
				// and the scale stops at 0.5.
				float factor = Math.max(detector.getScaleFactor(), minScale / values[Matrix.MSCALE_X]);
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		ivImage.setOnTouchListener(imageTouch);

		findViewById(R.id.clip_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.clip_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clip();
			}
		});
	}

	/**
	 * Centres the image on the frame at the least covering scale.
	 */
	private void initMatrix() {
		frameRect.set(vFrame.getLeft(), vFrame.getTop(), vFrame.getRight(), vFrame.getBottom());
		// For example, a 600 by 600 frame and a 1024 by 768 bitmap give max(0.586, 0.781) = 0.781,
		// so the image becomes 800 by 600.
		minScale = Math.max(frameRect.width() / bitmap.getWidth(), frameRect.height() / bitmap.getHeight());
		matrix.setScale(minScale, minScale);
		// With that frame spanning 60..660 by 200..800, the image moves by (360 - 400, 500 - 300)
		// = (-40, 200).
		matrix.postTranslate(frameRect.centerX() - bitmap.getWidth() * minScale / 2,
				frameRect.centerY() - bitmap.getHeight() * minScale / 2);
		applyMatrix();
	}

	/**
	 * Moves the image back so that it covers the frame, then shows it.
	 */
	private void applyMatrix() {
		RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(r);
		// Because the scale never drops below minScale, the image is at least as large as the
		// frame, so only one side can gap; a left edge at 70 against a frame left of 60 gives dx
		// -10.
		float dx = r.left > frameRect.left ? frameRect.left - r.left : r.right < frameRect.right ? frameRect.right - r.right : 0;
		float dy = r.top > frameRect.top ? frameRect.top - r.top : r.bottom < frameRect.bottom ? frameRect.bottom - r.bottom : 0;
		matrix.postTranslate(dx, dy);
		ivImage.setImageMatrix(matrix);
	}

	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener imageTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector sees every event first, so isInProgress is current when the move is
			// handled.
			scaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only a one-finger drag moves the image.
				if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					applyMatrix();
				}
				// Stored on every move, even during a pinch, so a drag that follows does not jump.
				lastX = event.getX();
				lastY = event.getY();
				break;
			}
			return true;
		}
	};

	private void clip() {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		RectF r = new RectF(frameRect);
		// The inverse maps the frame from view coordinates back to bitmap pixels.
		inverse.mapRect(r);
		int x = Math.max(0, Math.round(r.left));
		int y = Math.max(0, Math.round(r.top));
		// Clamped to the bitmap: with width 1024, x 200 and a rounded width of 830, w becomes 824.
		int w = Math.min(bitmap.getWidth() - x, Math.round(r.width()));
		int h = Math.min(bitmap.getHeight() - y, Math.round(r.height()));
		Bitmap clipped = Bitmap.createBitmap(bitmap, x, y, w, h);

		// null while the external storage is unavailable
		File dir = getExternalFilesDir("clip");
		File file = new File(dir, "clip_" + System.currentTimeMillis() + ".png");
		if (dir != null) {
			dir.mkdirs();
			ImageTools.savePhotoToSDCard(clipped, file.getAbsolutePath());
		}
		// Whether the save worked is judged only by whether the file now exists.
		if (dir == null || !file.exists()) {
			Toast.makeText(this, R.string.clip_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(KEY_PATH, file.getAbsolutePath()));
		finish();
	}
}
