/*
 * Builds an explicit Intent for the class and copies the non-empty title and colour options into
 * extras. It then lets the listener edit the Intent and starts it; the shorter overloads pass null
 * for what they lack.
 */
package com.talvoto.common.help;

import static com.talvoto.common.constant.ActivityConstant.KEY_BGCOLOR;
import static com.talvoto.common.constant.ActivityConstant.KEY_TITLE;

import android.content.Context;
import android.content.Intent;

import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.help.model.ActivityHelperOpt;
import com.talvoto.common.util.ObjectUtil;

/**
 * Starts activities with the title and bar colour of ActivityHelperOpt as extras.
 */
public class ActivityHelper {

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null, null);
	}

	public static void startActivity(Context context, Class<?> cls, OnIntentListener listener) {
		startActivity(context, cls, listener, null);
	}

	/**
	 * Empty options are left out. The listener runs after the extras are written, so it can
	 * overwrite them.
	 */
	public static void startActivity(Context context, Class<?> cls, OnIntentListener listener, ActivityHelperOpt opt) {
		Intent intent = new Intent(context, cls);

		if (opt != null) {
			if (!ObjectUtil.isEmpty(opt.getTitle())) {
				intent.putExtra(KEY_TITLE, opt.getTitle());
			}
			if (!ObjectUtil.isEmpty(opt.getBgColor())) {
				intent.putExtra(KEY_BGCOLOR, opt.getBgColor());
			}
		}

		if (listener != null) {
			// Extras, flags or data can be added here before the start.
			listener.doCreate(intent);
		}

		// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which only the listener can add
		// here.
		context.startActivity(intent);
	}
}
