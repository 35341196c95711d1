/*
 * Stores and reads single settings in one private SharedPreferences file per app, named by
 * OsHelper's package name; put chooses the typed setter from the value's runtime class.
 */
package com.renvitix.ad.base.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings in the app's SharedPreferences file named after its package.
 */
public class PreferencesHelper {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(OsHelper.getPackage(context), Context.MODE_PRIVATE);
	}

	/**
	 * Booleans and whole or float numbers keep their type; anything else is stored as its text.
	 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// A Double such as 1.5 is stored as the string "1.5"; null goes through putString,
			// which removes the key.
			editor.putString(key, value == null ? null : String.valueOf(value));
		}
		// apply updates memory at once and writes to disk in the background.
		editor.apply();
	}

	/**
	 * The stored value, or null.
	 */
	public static Object get(Context context, String key) {
		return getPreferences(context).getAll().get(key);
	}

	public static String getString(Context context, String key, String defValue) {
		// A key stored with another type makes this throw ClassCastException.
		return getPreferences(context).getString(key, defValue);
	}
}
