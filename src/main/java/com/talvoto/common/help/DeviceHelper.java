/*
 * Static device helpers, each a thin wrapper over one Android service or intent: package info,
 * browser and file-chooser intents, the clipboard, external storage state, the keyboard, and image
 * paths resolved by FileHelper.
 */
package com.talvoto.common.help;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Device actions; getSdkVersion and isNetworkNormal come from the helper it extends.
 */
public class DeviceHelper extends com.renvitix.ad.base.helper.DeviceHelper {

	/**
	 * The versionName of this app, or "" if it cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			// versionName is whatever the manifest declares and can itself be null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Opens the url in a browser.
	 */
	public static void browser(Context context, String url) {
		// Throws ActivityNotFoundException when no app handles the URI.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * The file path of the image picked in a result intent, or null.
	 */
	public static String getImagePath(Context context, Intent data) {
		// data must be non-null; a null Uri inside it yields null.
		Uri uri = data.getData();
		return uri == null ? null : getImagePath(context, uri);
	}

	public static String getImagePath(Context context, Uri uri) {
		return FileHelper.getImageAbsolutePath(context, uri);
	}

	public static boolean hasSdcard() {
		// A read-only or absent card reports another state, so this returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void hideSoftKeyBoard(Activity activity) {
		// With no focused view there is no window token to close, so nothing happens.
		View v = activity.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Lets the user pick any file; the fragment gets the result under requestCode.
	 */
	public static void openFileChooser(Fragment fragment, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Any MIME type, limited by CATEGORY_OPENABLE to items that can be opened as a stream.
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// The result goes to the fragment's onActivityResult with this requestCode.
		fragment.startActivityForResult(Intent.createChooser(intent, "选择文件"), requestCode);
	}
}
