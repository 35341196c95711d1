/*
 * Shows text in a short system toast; it must be called from a thread with a Looper, usually the
 * main thread.
 */
package com.renvitix.ad.base.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Short system toasts.
 */
public class ToastHelper {

	public static void show(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
