/*
 * Posts form requests through one shared xUtils HttpUtils and interprets JSON replies for
 * MvcCallback listeners. postMVC and upload build RequestParams and hand them to _doSend, which
 * posts them and maps the reply's status field to onSuccess or onFailure. download saves a file
 * and forwards only its outcome. The singleton's HttpConfig supplies the base path that postMVC
 * prepends to relative URLs.
 */
package com.talvoto.common.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.application.BApplication;
import com.talvoto.common.constant.StatusCode;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.manager.model.HttpConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpManager {
	/**
	 * Default timeout in milliseconds for postMVC requests and the download socket timeout; file
	 * parts and uploads use 30000 instead.
	 */
	private static int timeout=6000;
	private static HttpManager manager = null;
	private HttpUtils http = null;
	private HttpConfig config;

	private HttpManager() {
	}
	private HttpManager(HttpConfig config) {
		this.config = config;
	}
	
	/**
	 * Lazily creates one HttpUtils that every request on this manager reuses.
	 */
	private HttpUtils getHTTP() {
		synchronized (this) {
			if (http == null) {
				http = new HttpUtils();
			}
		}
		return http;
	}
	
	public static HttpManager getInstance(){
		return getInstance(null);
	}
	/**
	 * The first call creates the instance. Later calls given a config swap it in when none is stored
	 * or the base paths are not the same object.
	 */
	public static HttpManager getInstance(HttpConfig config) {
		synchronized (HttpManager.class) {
			if (manager == null) {
				manager = new HttpManager(config);
			}else{
				if(config!=null&&(manager.config==null||manager.config.getBasePath()!=config.getBasePath())){
					manager.config = config;
				}
			}
		}
		return manager;
	}
	
	public HttpHandler<?> postMVC(String url,JSONObject params,final MvcCallback callback){
		
		// config must have been set by an earlier getInstance(config) call, or this throws
		// NullPointerException.
		String basePath = config.getBasePath();
		
		RequestParams rParams = new RequestParams();
		
		int to=timeout;
		
		if(params!=null){
			for(String name:params.keySet()){
				
				Object value = params.get(name);
			
				// A File becomes a multipart file part and raises this request's timeout from 6000
				// to 30000 ms.
				if(value instanceof File){
					to=30000;
					rParams.addBodyParameter(name,((File) value));
				}else{
					// Other values are sent as text: strings unchanged, anything else serialized
					// to JSON, so the number 5 is sent as "5".
					String strVal = "";
					if(value instanceof String){
						strVal = (String)value;
					}else if(value instanceof JSONArray){
						strVal = JSONArray.toJSONString(value);//数组用jsonstring
					}else{
						strVal = JSON.toJSONString(value);
					}
					
					
					rParams.addBodyParameter(name, strVal);
				}
				
			}
		}
		
		_doSend(basePath+url,rParams,callback,to);
		
		// Always returns null; results arrive only through the callback.
		return null;
	}
	
	
	public void download(String url,String target,final RequestCallBack<File> callback){
		HttpUtils http = getHTTP();
		http.configSoTimeout(timeout);
		// Only success and failure reach the caller; start and progress are dropped here.
		http.download(url, target, true,true, new RequestCallBack<File>() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				callback.onFailure(error, msg);
			}
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				callback.onSuccess(responseInfo);
			}
		});
	}
	
	public void upload(String uploadUrl,String uri,final MvcCallback callback,String key){
		RequestParams params = new RequestParams();
		
		// The file part is named "file" unless a key is given, and is read from the path in uri.
		params.addBodyParameter(key==null?"file":key, new File(uri));
		
		// uploadUrl is used as given, without the configured base path, with a fixed 30000 ms
		// timeout.
		_doSend(uploadUrl,params,callback,30000);
	}
	
	
	private void _doSend(String url,RequestParams params,final MvcCallback callback,int timeout){
		
		HttpUtils http = getHTTP();
		http.configTimeout(timeout);
		http.send(HttpRequest.HttpMethod.POST, url,params,new  RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exc,String msg) {
				// Transport failures are logged under "exlogs" and reported with
				// StatusCode.EXCEPTION.
				BApplication.getInstance()
						.writeErrorLog(exc, "exlogs");
				callback.onFailure(msg, StatusCode.EXCEPTION);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try{
					JSONObject json = JSON.parseObject(info.result);
					int status = json.getIntValue("status");
					Object data = json.get("data");
					// A NORMAL status delivers the data field and the whole parsed object;
					// NORMAL_FAIL and SESSION_LOST pass the server's message field; any other
					// status passes the raw response body as the message.
					if(StatusCode.NORMAL == status){
						callback.onSuccess(data,json);
					}else if(StatusCode.NORMAL_FAIL != status&&StatusCode.SESSION_LOST!=status){
						callback.onFailure(info.result, status);
					}else{
						callback.onFailure(json.getString("message"), status);
					}
				}catch(Exception e){
					// Unparseable bodies and exceptions thrown by the callback's onSuccess end up
					// here and are reported as NORMAL_FAIL with the exception message.
					BApplication.getInstance()
							.writeErrorLog(e, "exlogs");
					callback.onFailure(e.getMessage(),StatusCode.NORMAL_FAIL);
				}
				
			}
		});
	
	}
	
}
