/*
 * Shows a full-screen WebView that loads the "__url_" extra, keeps link navigation inside itself,
 * mirrors page titles into the custom bar title and steps back through web history.
 */
package com.talvoto.common.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvoto.common.util.ObjectUtil;

public class CustomWebViewActivity extends CustomActionBarActivity {
	protected String $url;

	protected WebView $webView;
	
	private boolean isForce = false;

	@Override
	protected void onBeforeCreate() {
		super.onBeforeCreate();
		
		// Replaces the inherited home-icon listener; it must be in place before onBeforeDo
		// attaches it. Setting isForce makes onBackPressed close the screen instead of going back
		// in history.
		ivIconClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isForce = true;
				onBackPressed();
			}
		};
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void doView() {
		super.doView();
		
		$webView = new WebView($context);

		setContentView($webView);
	}

	@Override
	protected void doHandler() {
		super.doHandler();

		$url = $bundle.getString("__url_");

		if (!ObjectUtil.isEmpty($url)) {
			$webView.loadUrl($url);
		}

		doSettings();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void doSettings() {
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				setTitle(title);
			}
		};

		$webView.setWebChromeClient(wvcc);
		$webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps every link inside this WebView rather than
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		$webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// The back key walks web history first; the home icon sets isForce and closes the activity
		// even if history remains.
		if (!isForce && $webView.canGoBack()) {
			$webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// WebView.onPause is available only from API 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			$webView.onPause();
		}
	}
}
