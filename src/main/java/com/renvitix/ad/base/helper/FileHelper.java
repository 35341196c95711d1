/*
 * Static file lookups: exists probes the assets by opening a stream, and getImageAbsolutePath
 * turns an image Uri into a file path by reading the media store's DATA column.
 */
package com.renvitix.ad.base.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Asset and image file lookups.
 */
public class FileHelper {

	/**
	 * Whether the file exists under assets; a null path does not.
	 */
	public static boolean exists(Context context, String assetPath) {
		if (assetPath == null) {
			return false;
		}
		try {
			// Only an IOException counts as missing; the stream is closed at once.
			context.getAssets().open(assetPath).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The file path of an image Uri (file://, a media content Uri or a media document), or null.
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] args = null;
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// the document id is "image:<row id>" in the media store
			args = new String[] { DocumentsContract.getDocumentId(uri).split(":")[1] };
			selection = MediaStore.Images.Media._ID + "=?";
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		// Schemes other than file or content yield null; other document Uris with a content scheme
		// are queried as they are.
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first row is read; query failures are swallowed and give null.
				return cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
