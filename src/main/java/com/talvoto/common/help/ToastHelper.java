/*
 * Adds a long-duration toast next to the inherited short one; call it from the main thread, as
 * Toast needs a Looper.
 */
package com.talvoto.common.help;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts; the short show comes from the helper it extends.
 */
public class ToastHelper extends com.renvitix.ad.base.helper.ToastHelper {

	public static void showLong(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
