/*
 * Bitmap helpers: one writes a bitmap to a file as PNG, but only while external storage is
 * mounted; another decodes an image file scaled down toward a target size.
 */
package com.talvoto.tools.clipphoto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 操作所需要的类
 */
public final class ImageTools {
	
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
			String photoName) {
		// When storage is not mounted, nothing is written and no error is reported. If writing
		// fails, the possibly partial file is deleted.
		if (checkSDCardAvailable()) {
			File photoFile = new File(path, photoName);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					// PNG is lossless, so the quality value 100 does not change the output.
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void savePhotoToSDCard(Bitmap photoBitmap, String path) {
		if (checkSDCardAvailable()) {
			File photoFile = new File(path);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断SDCard是否可用
	 */
	public static boolean checkSDCardAvailable() {
		// A read-only mount reports a different state value, so it counts as unavailable.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public static final Bitmap convertToBitmap(String path, int w, int h) {

		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first decode only fills outWidth and outHeight and allocates no pixels.
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// 数据长度
			BitmapFactory.decodeFile(path, opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
			float scaleWidth = 0.f, scaleHeight = 0.f;
			// Example: a 3000x2000 image with w=1000 and h=1000 gives scales of 3.0 and 2.0, so
			// inSampleSize is 3. An image already within bounds keeps 0, which the decoder treats
			// as no subsampling. Fractions are truncated, so a scale of 1.9 decodes at full size.
			if (width > w || height > h) {
				// 缩放
				scaleWidth = ((float) width) / w;
				scaleHeight = ((float) height) / h;
			}
			opts.inJustDecodeBounds = false;
			float scale = Math.max(scaleWidth, scaleHeight);
			opts.inSampleSize = (int) scale;
			Bitmap decoded = BitmapFactory.decodeFile(path, opts);
			bitmap = Bitmap.createBitmap(decoded, 0, 0,
					decoded.getWidth(), decoded.getHeight(), null, true);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;

	}

}
