/*
 * Loading dialog whose constructor also sets up a status bar tint at half opacity using the
 * status_bar colour.
 */
package com.selsalin.bas.widget;

import android.app.Activity;
import android.content.Context;

import com.selsalin.bas.helper.SystemBarTintManagerHelper;
import com.selsalin.base.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class LoadingDialog extends com.renvitix.ad.base.widget.LoadingDialog {

	SystemBarTintManager systemBarTint;
	
	public LoadingDialog(Context context) {
		// The context must be an Activity, because it is cast to Activity for the tint manager
		// below.
		super(context);
		
		//设置透明状态栏、透明度50%
		systemBarTint = SystemBarTintManagerHelper.newInstance((Activity)context);
		systemBarTint.setStatusBarAlpha(.5f);
		//设置状态栏背景色
		systemBarTint.setStatusBarTintResource(R.color.status_bar);
	}
}
