/*
 * Prepares a local image for upload: bitmapToByte decodes it subsampled by getSmallBitmap, turns
 * it upright by the EXIF angle from readPictureDegree through rotateBitmap, and compresses it to
 * JPEG bytes.
 */
package com.renvitix.ad.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Picture scaling, rotation and compression for uploads.
 */
public class PictureUtil {

	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * Decodes the image scaled down by a power of two until it fits about 480x800.
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the size is read here; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Both sides must stay at least 480 and 800 after the next halving; a 3000x4000 photo goes
		// 1, 2, 4 and stops at 4, as 3000/8 = 375 < 480, decoding to 750x1000.
		while (options.outWidth / (sample * 2) >= MAX_WIDTH && options.outHeight / (sample * 2) >= MAX_HEIGHT) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The rotation in degrees (0, 90, 180 or 270) written in the image's EXIF data.
	 */
	public static int readPictureDegree(String path) {
		try {
			// A missing tag counts as normal, and flipped or transposed orientations fall through
			// to 0, as does an unreadable file.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
		}
		return 0;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The filter flag smooths the rotated pixels; a new bitmap is returned and the source is
		// left as it was.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The image scaled down, turned upright and compressed as JPEG at quality 50.
	 */
	public static byte[] bitmapToByte(String path) {
		Bitmap bitmap = getSmallBitmap(path);
		int degree = readPictureDegree(path);
		if (degree != 0) {
			bitmap = rotateBitmap(bitmap, degree);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 50 of 100 trades detail for smaller uploads.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
		return out.toByteArray();
	}
}
