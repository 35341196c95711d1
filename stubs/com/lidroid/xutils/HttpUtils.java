// Small stand-in for xUtils 2 written for this project: HTTP over HttpURLConnection.
// Each request runs on its own background thread and its callbacks run on the main thread.
// One cookie store is shared by every instance: cookies the server sets are sent back with
// every later request, which keeps the server session.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

	private static final Map<String, String> COOKIES = new LinkedHashMap<String, String>();

	/** Milliseconds: timeout bounds connecting and waiting for data, soTimeout only the waiting. */
	private int timeout = 15000;
	private int soTimeout = 15000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		this.soTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
		return this;
	}

	/** Sends params (form-urlencoded, or multipart with files) and answers the body as text. */
	public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			RequestCallBack<String> callback) {
		final int connect = timeout, read = soTimeout;
		return start(callback, new Callable<String>() {
			@Override
			public String call() throws Exception {
				HttpURLConnection conn = open(url, method.name(), connect, read);
				if (params != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", params.getContentType());
					OutputStream out = conn.getOutputStream();
					params.writeTo(out);
					out.close();
				}
				InputStream in = answer(conn);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(in, body, 0, 0, null);
				Matcher m = Pattern.compile("charset=([^;\\s]+)").matcher(String.valueOf(conn.getContentType()));
				return body.toString(m.find() ? m.group(1) : "UTF-8");
			}
		});
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
		return download(url, target, false, false, callback);
	}

	/**
	 * GETs url into the file target. autoResume asks only for the missing tail of a file already
	 * there; autoRename renames the file to the name the server gives in Content-Disposition.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callback) {
		final int connect = timeout, read = soTimeout;
		return start(callback, new Callable<File>() {
			@Override
			public File call() throws Exception {
				File file = new File(target);
				long have = autoResume && file.exists() ? file.length() : 0;
				HttpURLConnection conn = open(url, "GET", connect, read);
				if (have > 0)
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				if (have > 0 && conn.getResponseCode() == 416)
					return file;
				InputStream in = answer(conn);
				boolean append = conn.getResponseCode() == 206;
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file, append);
				long done = append ? have : 0;
				try {
					copy(in, out, conn.getContentLengthLong() < 0 ? -1 : conn.getContentLengthLong() + done, done, callback);
				} finally {
					out.close();
				}
				Matcher m = Pattern.compile("filename=\"?([^\";]+)").matcher(String.valueOf(conn.getHeaderField("Content-Disposition")));
				if (autoRename && m.find()) {
					File renamed = new File(file.getParentFile(), m.group(1));
					if (file.renameTo(renamed))
						file = renamed;
				}
				return file;
			}
		});
	}

	private <T> HttpHandler<T> start(final RequestCallBack<T> callback, final Callable<T> work) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final ResponseInfo<T> info = new ResponseInfo<T>(work.call());
					post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(info);
						}
					});
				} catch (Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
					post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(error, msg);
						}
					});
				}
			}
		}).start();
		// The returned handler holds no reference to the worker thread, while in xUtils 2 the
		// handler is the running task itself and can cancel it.
		return new HttpHandler<T>();
	}

	private static HttpURLConnection open(String url, String method, int connect, int read) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(connect);
		conn.setReadTimeout(read);
		StringBuilder cookie = new StringBuilder();
		synchronized (COOKIES) {
			for (Map.Entry<String, String> c : COOKIES.entrySet())
				cookie.append(cookie.length() == 0 ? "" : "; ").append(c.getKey()).append('=').append(c.getValue());
		}
		if (cookie.length() > 0)
			conn.setRequestProperty("Cookie", cookie.toString());
		return conn;
	}

	/** Keeps the cookies the answer sets, then gives its body, or fails on a status of 300 or more. */
	private static InputStream answer(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(h.getKey()))
				continue;
			for (String value : h.getValue()) {
				String pair = value.split(";", 2)[0];
				int eq = pair.indexOf('=');
				if (eq > 0) {
					synchronized (COOKIES) {
						COOKIES.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
			}
		}
		if (code >= 300)
			throw new HttpException(code + " " + conn.getResponseMessage());
		return conn.getInputStream();
	}

	private static <T> void copy(InputStream in, OutputStream out, final long total, long done, final RequestCallBack<T> progress)
			throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				done += n;
				// onLoading fires after every chunk read, and only for downloads, since send
				// passes no callback. xUtils 2 throttles it to its callback's rate and also
				// reports upload progress.
				if (progress != null) {
					final long current = done;
					post(new Runnable() {
						@Override
						public void run() {
							progress.onLoading(total, current, false);
						}
					});
				}
			}
		} finally {
			in.close();
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
