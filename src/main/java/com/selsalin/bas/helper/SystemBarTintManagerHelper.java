/*
 * Makes an activity's status bar translucent on Android 4.4 and later and returns a
 * SystemBarTintManager with status bar tinting turned on. newInstance stores the activity in a
 * static field before calling setTranslucentStatus, which reads that field, so this order must be
 * kept.
 */
package com.selsalin.bas.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * <p>用于颜色变化</p>
 */
public class SystemBarTintManagerHelper {
	private static Activity activity;
	
	private SystemBarTintManagerHelper() {
	}

	public static SystemBarTintManager newInstance(Activity act) {
		activity = act;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 只有android4.4以上的版本才支持该设置
			SystemBarTintManagerHelper.setTranslucentStatus(true);
		}
		// The tint manager is created on every version; only the translucent flag depends on the
		// API level.
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);

		return tintManager;
	}
	
	/**
	 *  设置透明状态栏，达到沉浸状态栏的效果，该方法只有android4.4以上的版本才有效
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setTranslucentStatus(boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Passing true sets the translucent-status bit and false clears only that bit, leaving the
		// other window flags as they were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
}
