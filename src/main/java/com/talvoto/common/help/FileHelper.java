/*
 * Adds getPath as another name for the inherited getImageAbsolutePath, so both give the same
 * result for a Uri.
 */
package com.talvoto.common.help;

import android.content.Context;
import android.net.Uri;

/**
 * File lookups, over the helper it extends.
 */
public class FileHelper extends com.renvitix.ad.base.helper.FileHelper {

	/**
	 * The absolute path of a file:// or content:// Uri, or null.
	 */
	public static String getPath(Context context, Uri uri) {
		return getImageAbsolutePath(context, uri);
	}
}
