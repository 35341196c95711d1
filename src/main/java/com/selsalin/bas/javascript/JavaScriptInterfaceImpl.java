/*
 * Exposes methods to JavaScript running in a BWebActivity's web view: a toast, a delayed title
 * change and a file-existence check. The parameter and listener methods required by
 * JavaScriptInterface have empty bodies here. A Handler created in the constructor carries the
 * title change back to the thread that built this object.
 */
package com.selsalin.bas.javascript;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.renvitix.ad.base.activity.BWebActivity;
import com.renvitix.ad.base.helper.FileHelper;
import com.renvitix.ad.base.helper.ToastHelper;
import com.renvitix.ad.base.inter.JavaScriptInterface;
import com.renvitix.ad.base.web.JavaScriptListenerInterface;

public class JavaScriptInterfaceImpl implements JavaScriptInterface {

	private BWebActivity activity;

	public JavaScriptInterfaceImpl(BWebActivity activity) {
		this.activity = activity;
		// new Handler() binds to the constructing thread's Looper, so this object must be built on
		// a thread that has one.
		$handler = new Handler();
	}

	public BWebActivity getActivity() {
		return activity;
	}

	@Override
	public void setParams(String params) {

	}

	@Override
	public void addListener(String listenerId, JavaScriptListenerInterface l) {

	}

	@Override
	public void fireListener(String listenerId, Object[] data) {

	}

	Handler $handler = null;

	@JavascriptInterface
	public void showToast(String text) {
		ToastHelper.show(getActivity(), text);
	}

	@JavascriptInterface
	public void setTitleDelayed(final String title, final long delayMillis) {

		$handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				activity.setTitle(title);
			}
		}, delayMillis);

	}

	@JavascriptInterface
	public boolean exists(String filePath) {
		filePath = filePath.replace("file:///android_asset/", "");
		return FileHelper.exists(activity, filePath);
	}
}
