/*
 * Reads the running app's package name from its Context; PreferencesHelper names its store with
 * it.
 */
package com.renvitix.ad.base.helper;

import android.content.Context;

/**
 * Facts about the app on the system.
 */
public class OsHelper {

	public static String getPackage(Context context) {
		return context.getPackageName();
	}
}
