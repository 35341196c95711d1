/*
 * Sends HTTP requests through one lazily created xUtils HttpUtils held by a single HttpManager.
 * postMvc turns a JSONObject into form fields, and the upload methods build single-file or
 * multipart bodies. Those methods all funnel into doPost, which parses the response text as JSON
 * and reports to an MvcCallback. Timeouts are set on the shared HttpUtils, so a value set by one
 * call stays in effect for later calls that do not set their own. download writes files under the
 * external storage directory.
 */
package com.renvitix.ad.base.manager;

import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvitix.ad.base.constant.HttpResultStateConstant;
import com.renvitix.ad.base.inter.MvcCallback;
import com.renvitix.ad.base.util.PictureUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ByteArrayBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.File;
import java.util.Set;

public class HttpManager {
	/**
	 * Passed to configTimeout for plain posts; FILE_TIMEOUT is used instead whenever a request
	 * carries a file and for socket timeouts on uploads and downloads.
	 */
	private static int TIMEOUT = 6000;
	private static int FILE_TIMEOUT = 30000;
	
	private static HttpManager manager = null;
	
	private HttpUtils http = null;
	
	private HttpManager(){}
	
	/**
	 * Locks on this instance so concurrent first callers still end up sharing one HttpUtils.
	 */
	private HttpUtils getHttp(){
		synchronized (this) {
			if(http == null)
				http = new HttpUtils();
		}
		
		return http;
	}
	
	public static HttpManager getInstance(){
		synchronized (HttpManager.class) {
			if(manager == null)
				manager = new HttpManager();
		}
		
		return manager;
	}
	
	/**
	 * Values become body parameters by type. A File is added as a file part and raises the timeout
	 * to FILE_TIMEOUT. A String is sent as is, and anything else is serialized with fastjson, so
	 * an Integer 5 becomes "5" and a nested object becomes its JSON text. A null params object
	 * sends an empty body.
	 */
	public void postMvc(String url, JSONObject params, final MvcCallback callback){
		RequestParams rp = new RequestParams();
		int timeout = TIMEOUT;
		
		if(params != null){
			Set<String> keys = params.keySet();
			
			for (String key : keys) {
				Object o = params.get(key);
				
				if(o instanceof File){
					timeout = FILE_TIMEOUT;
					rp.addBodyParameter(key, (File)o);
					
					continue;
				}
				
				String s = "";
				
				if(o instanceof String){
					s = (String)o;
				}else if(o instanceof JSONArray){
					s = JSONArray.toJSONString(o);
				}else{
					s = JSON.toJSONString(o);
				}
				
				
				rp.addBodyParameter(key, s);
			}
		}
		
		HttpUtils http = getHttp();
		
		// Always set here, so a file post leaves FILE_TIMEOUT in place only until the next postMvc
		// resets it.
		http.configTimeout(timeout);
		
		doPost(http, url, rp, callback);
	}
	
	/**
	 * Sends one file under filekey, or "file" when filekey is null, and relies on whatever
	 * timeouts were last set on the shared client.
	 */
	public void upload(String url, String uri, String filekey, final MvcCallback callback){
		RequestParams rp = new RequestParams();
		rp.addBodyParameter(filekey == null ? "file" : filekey, new File(uri));
		
		HttpUtils http = getHttp();
		
		doPost(http, url, rp, callback);
	}
	
	/**
	 * Runs the byte-array variant on a new thread instead of the caller's; mutlUpload does the
	 * same work on the calling thread with plain file parts.
	 */
	public void mutlImgUpload(final String url, final String[] imgPaths, final String fileKey, final MvcCallback callback){
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(url, imgPaths, fileKey, callback, true);
			}
		}).start();
	}
	
	public void mutlUpload(final String url, final String[] filePaths, final String fileKey, final MvcCallback callback){
		upload(url, filePaths, fileKey, callback, false);
	}
	
	
	/**
	 * Each part is named fileKey (after its file when fileKey is null). With isZip, PictureUtil
	 * bytes are sent in place of the file.
	 */
	private void upload(String url, String[] filePaths, String fileKey, final MvcCallback callback, boolean isZip){
		HttpUtils http = getHttp();
		http.configSoTimeout(FILE_TIMEOUT);
		
		RequestParams params = new RequestParams();
		
		MultipartEntity bodyEntity = new MultipartEntity();
		
		
		// A null array throws here, while an empty array posts an empty multipart body.
		int len = filePaths.length;
		
		for(int i=0;i<len;i++){
			File f = new File(filePaths[i]);
			String key = fileKey == null ? f.getName() : fileKey;
			
			if(isZip){
				bodyEntity.addPart(key, new ByteArrayBody(PictureUtil.bitmapToByte(filePaths[i]), f.getName()));
			}else{
				bodyEntity.addPart(key, new FileBody(f));
			}
			
		}
		
		params.setBodyEntity(bodyEntity);
		
		doPost(http, url, params, callback);
	}
	
	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback){
		HttpUtils http = getHttp();
		http.configSoTimeout(FILE_TIMEOUT);
		
		// target is appended directly to the storage path, so it needs its own leading separator,
		// for example "/dir/a.apk". The returned HttpHandler comes straight from
		// HttpUtils.download.
		return http.download(url, Environment.getExternalStorageDirectory().getPath() + target, callback);
	}
	
	/**
	 * Every failure reaches the callback as HttpResultStateConstant.EXCEPTION with a message.
	 * Because onSuccess is called inside the try, an exception thrown by the callback itself is
	 * also reported through onFail.
	 */
	private void doPost(HttpUtils http, String url,RequestParams rp ,final MvcCallback callback){
		try{
			http.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException exception, String msg) {
					callback.onFail(HttpResultStateConstant.EXCEPTION, msg);
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					try{
						JSONObject result = JSON.parseObject(info.result);
						
						callback.onSuccess(result);
					}catch(Exception e){
						callback.onFail(HttpResultStateConstant.EXCEPTION, e==null? "NullPoint Exception" : e.getMessage());
					}
				}
				
			});
		}catch(Exception e){
			// Exceptions thrown synchronously by send are reported to the callback instead of
			// propagating to the caller.
			callback.onFail(HttpResultStateConstant.EXCEPTION, e==null? "NullPoint Exception" : e.getMessage());
		}
	}

}
