/*
 * Links a page shown in a BWebActivity to native code. The @JavascriptInterface methods can be
 * called from page script to store and read preferences, show toasts, check asset paths and return
 * fixed platform info. Native code hands the page a parameter string through setParams. It also
 * registers named listeners, which fireListener looks up by name and runs.
 */
package com.renvitix.ad.base.web;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.renvitix.ad.base.activity.BWebActivity;
import com.renvitix.ad.base.helper.FileHelper;
import com.renvitix.ad.base.helper.PreferencesHelper;
import com.renvitix.ad.base.helper.ToastHelper;
import com.renvitix.ad.base.inter.JavaScriptInterface;

import java.util.Hashtable;

public class JavaScriptInterfaceImpl implements JavaScriptInterface {

	private BWebActivity activity;
	/**
	 * Created in the constructor, so delayed title updates run on the thread that built this
	 * object.
	 */
	Handler handler;
	private String params;
	/**
	 * Hashtable rejects null keys and values, so addListener with a null name or listener throws;
	 * adding again under the same name replaces the earlier listener.
	 */
	private Hashtable<String, JavaScriptListenerInterface> tables = new Hashtable<String, JavaScriptListenerInterface>();

	public JavaScriptInterfaceImpl(BWebActivity activity) {
		this.activity = activity;
		this.handler = new Handler();
	}

	public BWebActivity getActivity() {
		return activity;
	}

	@JavascriptInterface
	public void setItem(String key, Object value) {
		PreferencesHelper.put(getActivity(), key, value);
	}

	@JavascriptInterface
	public String getItem(String key) {
		Object obj = PreferencesHelper.get(getActivity(), key);
		// A stored value of any type comes back as its String.valueOf text; a missing key returns
		// null rather than the text "null".
		return obj == null ? null : String.valueOf(obj);
	}

	@JavascriptInterface
	public void showToast(String text) {
		ToastHelper.show(getActivity(), text);
	}

	/**
	 * Sets the activity title after the given delay.
	 * 
	 * @param title
	 */
	@JavascriptInterface
	public void setTitleDelayed(final String title, long delayMillis) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				activity.setTitle(title);
			}
		}, delayMillis);
	}

	@JavascriptInterface
	public boolean exists(String filePath) {
		// Strips the asset URL prefix, so the page may pass either a full asset URL or a bare
		// relative path.
		return FileHelper.exists(activity, filePath.replace("file:///android_asset/", ""));
	}

	/**
	 * @return platform information as a JSON string
	 */
	@JavascriptInterface
	public String getPlatInfo() {
		JSONObject o = new JSONObject();
		o.put("platform", "android");
		o.put("version", "v2.0.2");
		o.put("author", "developer@mail.example");
		o.put("description", "简易的js与原生交互框架");
		return o.toJSONString();
	}

	/**
	 * @return the parameters passed to the page
	 */
	@JavascriptInterface
	public String getParams() {
		return this.params;
	}

	@Override
	public void setParams(String params) {
		this.params = params;
	}

	@Override
	public void addListener(String listenerName, JavaScriptListenerInterface jsli) {
		tables.put(listenerName, jsli);
	}

	@Override
	public void fireListener(String listenerName, Object[] obj) {
		JavaScriptListenerInterface jsli = tables.get(listenerName);
		// An unknown name is ignored without any error.
		if (jsli != null) {
			jsli.doListener(obj);
		}
	}

}
