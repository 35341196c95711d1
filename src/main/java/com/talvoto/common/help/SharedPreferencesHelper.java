/*
 * Static wrappers over the inherited put and get, plus remove, which edits the preferences file
 * named by the package.
 */
package com.talvoto.common.help;

import android.content.Context;

import com.renvitix.ad.base.helper.PreferencesHelper;

/**
 * Settings in the same preferences file as the PreferencesHelper it extends.
 */
public class SharedPreferencesHelper extends PreferencesHelper {

	public static void setParam(Context context, String key, Object value) {
		put(context, key, value);
	}

	/**
	 * The stored value, or defaultValue when the key is not set.
	 */
	public static Object getParam(Context context, String key, Object defaultValue) {
		Object value = get(context, key);
		// Any null from get, however it arises, returns defaultValue.
		return value == null ? defaultValue : value;
	}

	public static void remove(Context context, String key) {
		// apply updates memory at once and writes to disk in the background.
		context.getSharedPreferences(OsHelper.getPackage(context), Context.MODE_PRIVATE).edit().remove(key).apply();
	}
}
