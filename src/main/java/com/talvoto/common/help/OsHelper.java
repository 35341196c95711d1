/*
 * Looks a pid up among the running app processes and returns its process name.
 */
package com.talvoto.common.help;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Process facts; getPackage comes from the helper it extends.
 */
public class OsHelper extends com.renvitix.ad.base.helper.OsHelper {

	/**
	 * The name of the running process with this pid, or null.
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses can return null, which is checked before the loop; a pid with no
		// match falls through to null.
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
