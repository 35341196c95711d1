/*
 * Static wrappers over system services and build constants; each call queries the system anew and
 * keeps no state.
 */
package com.renvitix.ad.base.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device facts: SDK level, storage root, device id and network state.
 */
public class DeviceHelper {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The root path of the external storage.
	 */
	public static String getSDPath() {
		// The path is returned whether or not the storage is mounted.
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * The IMEI where the system still hands it out (below Android 10, with READ_PHONE_STATE);
	 * otherwise the ANDROID_ID, which stays the same for this app on this device.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		String id = null;
		// Q is API level 29.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			try {
				// Without the READ_PHONE_STATE permission getDeviceId throws SecurityException,
				// which is swallowed so the ANDROID_ID fallback applies; a null result falls back
				// the same way.
				id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (SecurityException e) {
			}
		}
		return id != null ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * True when a network is connected.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkNormal(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
