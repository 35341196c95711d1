/*
 * Web activity that settles the page background colour in the extras, then replaces the web view's
 * long-press and JavaScript dialog handling. Alerts become native dialogs. A prompt whose message
 * starts with POST_MVC carries a JSON request, which is posted through HttpHelper, and the JSON
 * reply comes back to the page as the prompt's return value. The page also gets
 * JavaScriptInterfaceImpl as app, and titles are shown on the toolbar as well.
 */
package com.selsalin.bas.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsalin.bas.helper.HttpHelper;
import com.selsalin.bas.helper.SystemBarTintManagerHelper;
import com.selsalin.bas.javascript.JavaScriptInterfaceImpl;
import com.selsalin.base.R;
import com.renvitix.ad.base.helper.DialogHelper;
import com.renvitix.ad.base.inter.MvcCallback;
import com.renvitix.base.util.ObjectUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 定制WebActivity
 * 
 */

public class BCustomWebActivity extends
		com.renvitix.ad.base.activity.BCustomWebActivity {
	public static final String POST_MVC = "POST_MVC:";
	SystemBarTintManager systemBarTint;

	@Override
	protected void doHandler(Bundle bundle) {
		// The colour may arrive as a colour string or as an int. A string is parsed and written
		// back as an int, so super.doHandler reads only one type; for example "#FF0000" is stored
		// as 0xFFFF0000. -1 marks "no colour", so a missing key or an int of -1 (opaque white)
		// falls back to R.color.status_bar.
		Object obj = bundle.get("__bgcolor_");
		int color = -1;
		if (obj instanceof String) {
			color = Color.parseColor((String) obj);
			bundle.putInt("__bgcolor_", color);
		} else if (bundle.containsKey("__bgcolor_")) {
			color = bundle.getInt("__bgcolor_");
		}
		if (-1 == color) {
			bundle.putInt("__bgcolor_",
					getResources().getColor(R.color.status_bar));
		}
		super.doHandler(bundle);

		// 覆写webclient
		$webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Consuming every long press keeps the web view's own long-press handling from
				// running.
				return true;
			}

		});

		$webView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				DialogHelper.alert(getContext(), getActivity().getResources()
						.getString(R.string.tip_msg), message, null);
				// Confirming at once lets the script continue without waiting for the dialog to
				// close.
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue,
					final JsPromptResult result) {
				// The expected message is POST_MVC followed by a JSON object with url and params.
				// Returning true makes the page wait until result.confirm delivers either the
				// response JSON or, on failure, an object holding status and msg.
				if (!ObjectUtil.isEmpty(message)
						&& message.startsWith(POST_MVC)) {
					message = message.replaceFirst(POST_MVC, "");
					JSONObject jsonObject = JSON.parseObject(message);
					JSONObject params = jsonObject.getJSONObject("params");
					HttpHelper.postMvc(jsonObject.getString("url"), params,
							new MvcCallback() {
								@Override
								public void onSuccess(JSONObject json) {
									result.confirm(json.toJSONString());
								}

								@Override
								public void onFail(int status, String msg) {
									JSONObject json = new JSONObject();
									json.put("status", status);
									json.put("msg", msg);
									result.confirm(json.toJSONString());
								}
							}, getActivity(), null);
					return true;
				} else {
					return super.onJsPrompt(view, url, message, defaultValue, result);
				}
			}
		});

	}

	/** The page reaches JavaScriptInterfaceImpl as window.app. */
	@Override
	protected void doJavascriptInterface() {
		registerJavaScriptInterface("app", new JavaScriptInterfaceImpl(this));
	}

	@Override
	protected void afterInit() {
		getSystemBarTint().setStatusBarTintResource(R.color.status_bar);
	}

	protected SystemBarTintManager getSystemBarTint() {
		if (systemBarTint == null)
			systemBarTint = SystemBarTintManagerHelper
					.newInstance(getActivity());
		return systemBarTint;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		getTbarViewHelper().setTitle(title != null ? title.toString() : null);
	}
}
