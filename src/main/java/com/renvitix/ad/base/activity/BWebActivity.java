/*
 * Hosts a WebView that loads the URL passed in the start bundle. doView creates the view.
 * doHandler runs the JavaScript-interface hook, applies settings and clients, and then loads the
 * page. The chrome client maps page titles, alerts and file-picker requests onto the activity.
 * Picker results return through onActivityResult to whichever pending callback field is set. Load
 * failures can switch to a local asset error page through the handler, and back presses walk the
 * WebView history unless force is set.
 */
package com.renvitix.ad.base.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvitix.ad.base.helper.DeviceHelper;
import com.renvitix.ad.base.helper.FileHelper;
import com.renvitix.ad.base.helper.OsHelper;
import com.renvitix.ad.base.inter.JavaScriptInterface;
import com.renvitix.ad.base.util.PictureUtil;
import com.renvitix.base.util.ObjectUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 
 * 【功　　能】浏览器主界面
 */
public class BWebActivity extends BActivity{
	
	public static final String KEY_WEBVIEW_URL = "__url_";
	/**
	 * When present, this string is handed to the registered interface through setParams before the
	 * page loads.
	 */
	public static final String KEY_WEBVIEW_URL_PARAMS = "key_webview_url_params";
	protected String $url;
	protected String $params;
	protected WebView $webView;
	/**
	 * jsi and jsiName are set by registerJavaScriptInterface. They are only attached if both are
	 * set before doSettings runs.
	 */
	private JavaScriptInterface jsi;
	private String jsiName;
	
	/**
	 * A path relative to the asset folder. It is suffix-matched in onPageFinished, checked for
	 * existence in onReceivedError, and loaded through getAssertUrl.
	 */
	private String errorPage = null;
	/**
	 * When true, back closes the activity even if the WebView has history.
	 */
	private boolean force = false;
	
	@Override
	protected void doView() {
		super.doView();
		$webView = new WebView(getContext());
		setContentView($webView);
	}
	
	@Override
	protected void doHandler(Bundle bundle) {
		super.doHandler(bundle);
		// The hook runs before doSettings, so an interface registered inside it is seen by the
		// addJavascriptInterface check.
		this.doJavascriptInterface();
		this.doSettings();
		$url = bundle.getString(KEY_WEBVIEW_URL);
		$params = bundle.containsKey(KEY_WEBVIEW_URL_PARAMS) ? bundle
						.getString(KEY_WEBVIEW_URL_PARAMS) : null;
		// An empty or missing URL leaves the WebView blank.
		if(!ObjectUtil.isEmpty($url)) {
			if(jsi != null)
				jsi.setParams($params);
			// Above API 17 the page loads at once. Otherwise the load is posted to this thread's
			// looper with a 10 ms delay.
			if (DeviceHelper.getSdkVersion() > Build.VERSION_CODES.JELLY_BEAN_MR1) {
				$webView.loadUrl($url);
			} else {
				// 低版本系统延迟加载页面
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						$webView.loadUrl($url);
					}
				}, 10);
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void doSettings() {
		$webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条一点空间，有滚动条
		WebSettings settings = $webView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setLightTouchEnabled(true);
		// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		// 缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不加载缓存内容
		// 开启DOM storage API 功能
		settings.setDomStorageEnabled(true);
		// 应用缓存
		settings.setAppCacheMaxSize(8 * 1024 * 1024);
		settings.setAppCachePath(getApplicationContext().getCacheDir()
				.getAbsolutePath());
		settings.setAppCacheEnabled(true);

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 页面加载完成前不加载网络图片
		settings.setBlockNetworkImage(true);
		if (jsi != null && jsiName != null) {
			$webView.addJavascriptInterface(jsi, jsiName);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Class<?> clazz = settings.getClass();
			// Any reflection failure is swallowed and leaves the setting at its default.
			try {
				Method method = clazz.getMethod(
						"setAllowUniversalAccessFromFileURLs", Boolean.class);
				if (method != null) {
					method.invoke(settings, true);// 允许file协议的页面访问任意来源
				}
			} catch (Exception e) { }
		}
		
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
                super.onReceivedTitle(view, title);
            }
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view
						.getContext()).setMessage(message).setPositiveButton(
						"OK", null);
				builder.create().show();
				// Confirming lets the page's alert() call return. Returning true tells the WebView
				// the dialog was handled here.
				result.confirm();
				return true;
			}

			// 未公开的文件选择回调，不能加@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				openFileChooserImpl(uploadMsg);
			}
			
            // All the legacy picker signatures lead to the same single-Uri flow.
            public void openFileChooser( ValueCallback<Uri> uploadMsg ){
                openFileChooserImpl(uploadMsg);
            }
      
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserImpl(uploadMsg);
            }

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				openFileChooserImplForAndroid5(filePathCallback);
				// Returning true takes ownership of filePathCallback, which onActivityResult must
				// answer later.
				return true;
			}
		};
		$webView.setWebChromeClient(wvcc);
		$webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView follow every link itself rather than handing it
				// to another app.
				return false;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// After the error page finishes, newer systems step back in history and older ones
				// clear it. On older systems canGoBack then turns false, so back closes the
				// activity.
				if(errorPage != null && url.endsWith(errorPage)){
					if (DeviceHelper.getSdkVersion() > Build.VERSION_CODES.JELLY_BEAN) {
						$webView.goBack();
					} else {
						$webView.clearHistory();
					}
				}
				 setTitle(view.getTitle());
				// Network images are allowed again once the page is done, undoing the block set in
				// doSettings.
				settings.setBlockNetworkImage(false);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// 加载页面失败时，若存在本地错误页面则加载它
				if(FileHelper.exists(getActivity(), errorPage)){
					// Instead of loading the error page inline, this sends message 1 to handler,
					// which loads the asset.
					view.stopLoading();  
					view.clearView();  
				     Message msg = handler.obtainMessage();  
				     msg.what = 1;  
				     handler.sendMessage(msg);
				}else{
					 super.onReceivedError(view, errorCode, description, failingUrl);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// For example, with force false and two pages visited, back returns to the first page. A
		// second back then leaves the activity.
		if (force || !$webView.canGoBack()) {
			super.onBackPressed();
		} else {
			$webView.goBack();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is stopped and emptied before destroy, so nothing keeps loading after the
		// activity is gone.
		if ($webView != null) {
			$webView.stopLoading();
			// 退出时释放WebView
			$webView.removeAllViews();
			$webView.destroy();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {  
        if(resultCode == RESULT_OK)
        {
            if(requestCode == FILECHOOSER_RESULTCODE)
            {
            	if (null == mUploadMessage)
                    return;
            	// With no result data there is no Uri, so the callback is not answered in this
            	// branch.
            	Uri result = intent == null ? null : intent.getData();
            	if(result != null) {
            		String imgPath = FileHelper.getImageAbsolutePath(getActivity(), result);
            		
            		if(imgPath == null) {
            			// 取不到路径时以空值答复页面，页面不再等待
            			mUploadMessage.onReceiveValue(null);
            			mUploadMessage = null;
            			return;
            		}
                    File file = new File(imgPath);
                	
                    // 压缩后的图片文件交给页面
                    result = Uri.fromFile(handleFile(file));
        			mUploadMessage.onReceiveValue(result);
            	}}
            else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            	if (null == mUploadMessageForAndroid5)
                    return;
                Uri result = intent == null ? null : intent.getData();
                if(result != null){
                	mUploadMessageForAndroid5.onReceiveValue(new Uri[] {result});
                }else {
                	// An empty array answers the page with no file, so it stops waiting.
                	mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }
                mUploadMessageForAndroid5 = null;
        	}
        }
        else
        {
            // On cancel, both kinds of pending callback are answered with null.
            if (mUploadMessage != null) {
            	mUploadMessage.onReceiveValue(null);
            }
            if (mUploadMessageForAndroid5 != null) {
            	mUploadMessageForAndroid5.onReceiveValue(null);
            	mUploadMessageForAndroid5 = null;
            }
        }
        // Cleared on every path, because openFileChooserImpl ignores new requests while this is
        // non-null.
        mUploadMessage = null;
        super.onActivityResult(requestCode, resultCode, intent);
    }
	
	/**
	 * Shrinks the image through PictureUtil and rotates it by the degree it reports. It then
	 * writes a quality-50 JPEG with the original file name into the package's cache/zip folder on
	 * external storage. The File is returned even if writing failed.
	 */
	private File handleFile(File file){
		String imgPath = file.getAbsolutePath();
		 Bitmap bmp = PictureUtil.getSmallBitmap(imgPath);
         // 按图片的旋转角度摆正
         int degree = PictureUtil.readPictureDegree(imgPath);
         if(degree != 0){
         	bmp = PictureUtil.rotateBitmap(bmp, degree);
         }

		String path = DeviceHelper.getSDPath()+"/"+OsHelper.getPackage(getContext())+"/cache/zip/";
		File initialStorage = new File(path);
		if (!initialStorage.exists()) {
			initialStorage.mkdirs();
		}
		// A file of the same name left there by an earlier pick is overwritten.
		File tempFile = new File(path + file.getName());
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(tempFile));
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
		} catch (Exception e) {
			
		} finally {
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
				}
			}
		}
		return tempFile;
	}
	
	protected void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
		// Only one legacy pick runs at a time. A request made while another is pending is neither
		// started nor answered.
		if (mUploadMessage == null) {
	        mUploadMessage = uploadMsg;
	        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	        i.addCategory(Intent.CATEGORY_OPENABLE);
	        i.setType("image/*");
	        startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE);
		}
    }
	
	protected void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
		// Overwrites any pending callback without answering it.
		mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
 
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
 
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }
	
	public void registerJavaScriptInterface(String jsiName, JavaScriptInterface jsi) {
		this.jsiName = jsiName;
		this.jsi = jsi;
	}
	protected void doJavascriptInterface() {
	}
	
	@Override
	protected void onPause() {
		// WebView.onPause exists only from Honeycomb, so older systems skip it.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			$webView.onPause();
		}
		super.onPause();
	}
	public boolean isForce() {
		return force;
	}
	public void setForce(boolean force) {
		this.force = force;
	}
	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}
	public String getErrorPage() {
		return errorPage;
	}
	
	/**
	 * new Handler() binds to the looper of the thread that constructs the activity. Only what == 1
	 * is handled, and it loads the error page.
	 */
	@SuppressLint("HandlerLeak")  
	protected Handler handler = new Handler() {  
	      
	 @Override  
	 public void handleMessage(Message msg) {  
	  switch(msg.what) {
	   case 1:  
	    $webView.loadUrl(getAssertUrl(errorPage));  
	    break;
	  }  
	 }
	
	};
    
	public static String getAssertUrl(String url){
		return "file:///android_asset/" + url;
	}
	
	/**
	 * These request codes let onActivityResult tell which callback field to answer.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1000;
	public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 1001;
	public ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;

	public WebView getWebView() {
		return $webView;
	}
	
}
