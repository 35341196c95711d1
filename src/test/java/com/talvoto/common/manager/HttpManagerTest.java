/*
 * Runs HttpManager against real local servers: HrServer for login, upload and download, and a bare
 * JDK HttpServer that replies with chosen bodies to check how postMVC maps a reply's status onto
 * its callback. Each call hands its answer to a one-slot array. waitFor idles the main looper
 * until that slot is filled, so callbacks delivered there can run.
 */
package com.talvoto.common.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sun.net.httpserver.HttpServer;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.manager.model.HttpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import server.HrServer;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

	private static HttpManager manager(String basePath) {
		HttpConfig cfg = new HttpConfig();
		cfg.setBasePath(basePath);
		return HttpManager.getInstance(cfg);
	}

	/** Collects the answer as "ok:<data>" or "fail:<status>:<msg>". */
	private static MvcCallback callback(final Object[] box) {
		return new MvcCallback() {
			@Override
			public void onSuccess(Object data, JSONObject ret) {
				box[0] = "ok:" + data;
			}

			@Override
			public void onFailure(String msg, int status) {
				box[0] = "fail:" + status + ":" + msg;
			}

			@Override
			public void onNoNetworkAccess() {
				box[0] = "no network";
			}
		};
	}

	private static Object waitFor(Object[] box) throws Exception {
		// Polls at most 1000 times with a 10 ms sleep between, so a call gets roughly ten seconds
		// before the not-null check fails with "no answer".
		for (int i = 0; i < 1000 && box[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no answer", box[0]);
		return box[0];
	}

	private static String post(String basePath, String url, JSONObject params) throws Exception {
		Object[] box = new Object[1];
		manager(basePath).postMVC(url, params, callback(box));
		return (String) waitFor(box);
	}

	private static JSONObject login(String password) {
		JSONObject p = new JSONObject();
		p.put("account", "zhangsan");
		p.put("password", password);
		return p;
	}

	@Test
	public void postsUploadsAndDownloads() throws Exception {
		// start is given port 0, and the port actually used is read back through port().
		HrServer server = HrServer.start(0);
		try {
			String base = "http://127.0.0.1:" + server.port() + "/";
			String ok = post(base, "mobile/mobLogin", login("123456"));
			// substring(3) drops the ok: prefix, leaving the data, which is a JSON array of ten
			// entries.
			assertEquals(10, JSONArray.parseArray(ok.substring(3)).size());
			assertEquals("fail:-1:用户名或密码错误.", post(base, "mobile/mobLogin", login("bad")));

			File a = File.createTempFile("upload", ".txt");
			Files.write(a.toPath(), "first".getBytes("UTF-8"));
			Object[] box = new Object[1];
			// Uploading to mobile/logout yields ok:null, a success whose data is null.
			manager(base).upload(base + "mobile/logout", a.getPath(), callback(box), "photo");
			assertEquals("ok:null", waitFor(box));

			// the server keeps the n-th uploaded file at upload/<n>/<file name> and serves it back
			final Object[] got = new Object[1];
			File target = new File(a.getParentFile(), "down-" + a.getName());
			// The server is fresh, so this is its first upload and it sits under upload/1.
			manager(base).download(base + "upload/1/" + a.getName(), target.getPath(), new RequestCallBack<File>() {
				@Override
				public void onSuccess(ResponseInfo<File> info) {
					got[0] = info.result;
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
			assertArrayEquals("first".getBytes("UTF-8"), Files.readAllBytes(((File) waitFor(got)).toPath()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void postMvcMapsTheStatus() throws Exception {
		// a first call without a config, as at a cold start: the config given next is used
		Field first = HttpManager.class.getDeclaredField("manager");
		first.setAccessible(true);
		first.set(null, null);
		HttpManager.getInstance();
		final String[] body = new String[1];
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler answers every request with whatever body the current case has put into
		// body[0]. post waits for each answer, so the cases never overlap.
		http.createContext("/", ex -> {
			byte[] bytes = body[0].getBytes("UTF-8");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		http.start();
		try {
			String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
			// Status 1 is a success with data, -1 and -9 fail with the message, 2 fails with the
			// whole reply as the message, and a non-JSON body fails with -1. startsWith allows
			// text after the expected prefix.
			String[][] cases = {
					{ "{\"status\":1,\"data\":\"d\"}", "ok:d" },
					{ "{\"status\":-1,\"message\":\"m1\"}", "fail:-1:m1" },
					{ "{\"status\":-9,\"message\":\"m9\"}", "fail:-9:m9" },
					{ "{\"status\":2,\"message\":\"m2\"}", "fail:2:{\"status\":2,\"message\":\"m2\"}" },
					{ "not json", "fail:-1:" } };
			for (String[] c : cases) {
				body[0] = c[0];
				String answer = post(base, "mobile/x", null);
				assertTrue(c[0] + " -> " + answer, answer.startsWith(c[1]));
			}
		} finally {
			http.stop(0);
		}

		// Binding port 0 and then closing the socket yields a port with nothing listening, so the
		// connection itself fails: postMVC reports -999 and download calls its onFailure.
		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		assertTrue(post("http://127.0.0.1:" + closed + "/", "mobile/x", null).startsWith("fail:-999:"));
		final Object[] got = new Object[1];
		HttpManager.getInstance().download("http://127.0.0.1:" + closed + "/f", File.createTempFile("down", ".txt").getPath(), new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> info) {
				got[0] = "ok";
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				got[0] = "fail";
			}
		});
		assertEquals("fail", waitFor(got));
	}
}
