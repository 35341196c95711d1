/*
 * Makes the status bar tintable: on KitKat and later it sets the window's translucent-status flag,
 * then returns a SystemBarTintManager with status bar tinting on. The Activity is kept in a static
 * field so setTranslucentStatus can read its window, and it holds the last Activity passed in.
 */
package com.talvoto.common.help;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

//系统栏着色管理助手类，可以改变状态栏的背景色
public class SystemBarTintManagerHelper {
	private static Activity activity;

	private SystemBarTintManagerHelper() {
	}

	/** 返回SystemBarTintManager实例 */
	public static SystemBarTintManager newInstance(Activity act) {
		activity = act;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
			setTranslucentStatus(true);

		SystemBarTintManager sm = new SystemBarTintManager(activity);
		// You need to set this to true if you want your bar to be tinted.
		sm.setStatusBarTintEnabled(true);
		return sm;

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setTranslucentStatus(boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// on false clears this bit, but newInstance only passes true.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
