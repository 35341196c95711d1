/*
 * Shows a web page under a custom title bar. It loads its own layout in place of the plain WebView
 * that the parent creates. It then reads the bar's title, back-button flag and colour from the
 * start bundle. If no title was passed, it falls back to the activity title.
 */
package com.renvitix.ad.base.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.WebView;

import com.renvitix.ad.base.R;
import com.renvitix.ad.base.helper.TbarViewHelper;
import com.renvitix.base.util.ObjectUtil;

/**
 * 
 * 【功　　能】浏览器界面,带actionbar
 *
 * 【说　　明】
 * 			带自定义actionbar的浏览器界面，"__title_"是标题，"__back_allow_"为是否可以返回true/false,
 * 			"__bgcolor_"为标题栏颜色,其余参考BWebActivity
 */
public class BCustomWebActivity extends BWebActivity {

	/**
	 * Created lazily by getTbarViewHelper and reused on every later call.
	 */
	protected TbarViewHelper tbarViewHelper;
	
	@Override
	protected void doView() {
		super.doView();
		// This replaces the WebView that super.doView just set as content, so $webView must be
		// re-pointed at the layout's WebView.
		setContentView(R.layout.base_module_custom_webview);
		$webView = (WebView) findViewById(R.id.base_module_webview);
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		this.doView();
		// The helper must be built after setContentView, because it looks up its container with
		// findViewById. Once cached, it keeps that container for good.
		doActionbar();
		this.doListeners();
		this.doHandler(getBundle(savedInstanceState));
		this.doDefault();
	}
	
	@Override
	protected void doHandler(Bundle bundle) {
		super.doHandler(bundle);
		
		String title = bundle.getString("__title_");
		boolean allowBack = bundle.getBoolean("__back_allow_");
		// -1 means no colour was given, and a stored value of -1 is handled the same way.
		int color = -1;
		if (bundle.containsKey("__bgcolor_")) {
			color = bundle.getInt("__bgcolor_");
		}

		if(!ObjectUtil.isEmpty(title)) {
			getTbarViewHelper().setTitle(title);
		}
		if (!allowBack) {
			getTbarViewHelper().hideBackView();
		}
		// For example, 0xFF2196F3 is drawn as the bar background, while -1 leaves the bar as it
		// is.
		if (-1 != color) {
			 getTbarViewHelper().setBackground(new ColorDrawable(color));
		}
	}
	
	protected void doDefault() {
		// This runs after doHandler, so a bundled title wins. Only when the helper still has no
		// title is the activity title copied in.
		if (getTbarViewHelper().getTitle() == null && getTitle() != null)
			getTbarViewHelper().setTitle(getTitle().toString());
	}
	protected void doActionbar() {
		getTbarViewHelper();
	}
	public TbarViewHelper getTbarViewHelper() {
		if (tbarViewHelper == null)
			tbarViewHelper = TbarViewHelper.newInstance(getActivity(),
					findViewById(R.id.custom_actionbar_container));
		return tbarViewHelper;
	}
}
