/*
 * Runs HttpManager against a local HrServer and a bare JDK HttpServer, and turns its asynchronous
 * callbacks into plain return values. Each request writes its answer into a one-slot array through
 * callback. waitFor then idles the Robolectric main looper until that slot fills, so results
 * delivered on the main thread get a chance to run. The tests cover JSON answers with a good and a
 * bad status, a refused connection, multipart and file uploads followed by downloads, a body that
 * is not JSON, and the session cookie sent back on a later request.
 */
package com.renvitix.ad.base.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.renvitix.ad.base.inter.MvcCallback;
import com.renvitix.ad.base.util.PictureUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import server.HrServer;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

	private HrServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Every test gets a new server, and the base URL uses whatever port that server reports,
		// so no fixed port has to be free.
		server = HrServer.start(0);
		base = "http://127.0.0.1:" + server.port() + "/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Posts and waits for the answer: a JSONObject on success, or "fail:state:msg". */
	private static Object post(String url, JSONObject params) throws Exception {
		// A one-element array acts as a slot the anonymous callback can write to, because a local
		// captured by an inner class must be effectively final.
		final Object[] box = new Object[1];
		HttpManager.getInstance().postMvc(url, params, callback(box));
		return waitFor(box);
	}

	private static MvcCallback callback(final Object[] box) {
		return new MvcCallback() {
			@Override
			public void onSuccess(JSONObject jo) {
				box[0] = jo;
			}

			@Override
			public void onFail(int state, String msg) {
				// Failures are stored as a String so callers can tell them from a JSONObject by
				// type; the first seven characters, such as fail:3:, hold the state code.
				box[0] = "fail:" + state + ":" + msg;
			}
		};
	}

	private static Object waitFor(Object[] box) throws Exception {
		// The loop runs at most 1000 rounds of 10 ms, about ten seconds in all. Each round idles
		// the main looper so posted callbacks run, then sleeps so the network thread can make
		// progress.
		for (int i = 0; i < 1000 && box[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A slot that is still null here means neither callback fired within the time allowed.
		assertNotNull("no answer", box[0]);
		return box[0];
	}

	private static JSONObject login(String account, String password) {
		JSONObject p = new JSONObject();
		p.put("account", account);
		p.put("password", password);
		// login only builds the body. Callers may add more fields, such as a File, before posting
		// it.
		p.put("code", 1);
		return p;
	}

	@Test
	public void postMvcHandsTheAnswerOverWhateverItsStatus() throws Exception {
		// Both status 1 and status -1 arrive through onSuccess: the test expects the JSON body to
		// be handed over whatever status it carries.
		JSONObject ok = (JSONObject) post(base + "mobile/mobLogin", login("zhangsan", "123456"));
		assertEquals(1, ok.getIntValue("status"));
		assertEquals(10, ok.getJSONArray("data").size());
		assertEquals("张三", ok.getJSONObject("person").getString("chnName"));

		JSONObject wrong = (JSONObject) post(base + "mobile/mobLogin", login("zhangsan", "bad"));
		assertEquals(-1, wrong.getIntValue("status"));
		assertEquals("用户名或密码错误.", wrong.getString("message"));

		// Binding port 0 and then closing the socket leaves a local port with no listener, so the
		// next request to it is refused.
		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		// Only the prefix is compared, so the message text after it is not pinned; a refused
		// connection is expected to report state 3.
		assertEquals("fail:3:", ((String) post("http://127.0.0.1:" + closed + "/mobile/mobLogin", login("zhangsan", "123456"))).substring(0, 7));
	}

	@Test
	public void filesArriveAndDownloadBack() throws Exception {
		// Two text files and a 40x30 PNG are written to a new temp directory, so the downloaded
		// bytes can be checked against known content.
		File dir = Files.createTempDirectory("up").toFile();
		File a = new File(dir, "a.txt");
		Files.write(a.toPath(), "first".getBytes("UTF-8"));
		File b = new File(dir, "b.txt");
		Files.write(b.toPath(), "second".getBytes("UTF-8"));
		File c = new File(dir, "c.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", c);

		// a File among the fields makes it multipart: the text fields still log in
		JSONObject p = login("lisi", "654321");
		p.put("photo", a);
		assertEquals(1, ((JSONObject) post(base + "mobile/mobLogin", p)).getIntValue("status"));

		Object[] box = new Object[1];
		// b is the second file to reach the server, so it is expected back under upload/2.
		HttpManager.getInstance().upload(base + "mobile/logout", b.getPath(), null, callback(box));
		assertEquals(1, ((JSONObject) waitFor(box)).getIntValue("status"));

		box = new Object[1];
		// c goes through the multi-image path under the field name files and is the third upload,
		// hence upload/3.
		HttpManager.getInstance().mutlImgUpload(base + "mobile/logout", new String[] { c.getPath() }, "files", callback(box));
		assertEquals(1, ((JSONObject) waitFor(box)).getIntValue("status"));

		// the server keeps the n-th uploaded file at upload/<n>/<file name> and serves it back
		assertArrayEquals("first".getBytes("UTF-8"), download("upload/1/a.txt"));
		assertArrayEquals("second".getBytes("UTF-8"), download("upload/2/b.txt"));
		// The PNG is compared with what PictureUtil.bitmapToByte yields for the same file, not
		// with the file as read from disk.
		assertArrayEquals(PictureUtil.bitmapToByte(c.getPath()), download("upload/3/c.png"));
	}

	private byte[] download(String path) throws Exception {
		final Object[] box = new Object[1];
		// The second argument is a save path taken relative to external storage: the assertion
		// below expects the file at external storage plus h1/ plus the path.
		HttpManager.getInstance().download(base + path, "/h1/" + path, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> info) {
				// On success the slot holds the saved File. On failure it holds the message
				// String, which the File cast below rejects, so the test fails.
				box[0] = info.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				box[0] = msg;
			}
		});
		File f = (File) waitFor(box);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "h1/" + path), f);
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void sessionCookieComesBackAndBadBodiesFail() throws Exception {
		// a server that opens a session on every answer and records the cookie it is sent
		final String[] cookie = new String[1];
		// The body is a one-slot array so the handler always sends whatever the test last put in
		// it.
		final String[] body = { "{\"status\":1}" };
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			cookie[0] = ex.getRequestHeaders().getFirst("Cookie");
			byte[] bytes = body[0].getBytes("UTF-8");
			// Every answer sets SID=s1, so every request after the first should carry it back.
			ex.getResponseHeaders().add("Set-Cookie", "SID=s1; Path=/; HttpOnly");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
			// No parameters are sent. This first request has no cookie yet; its answer opens the
			// session.
			assertEquals(1, ((JSONObject) post(url + "mobile/login", null)).getIntValue("status"));
			body[0] = "not json";
			// The second answer is not JSON, and the test expects onFail with state 3, the same
			// code as a refused connection.
			assertEquals("fail:3:", ((String) post(url + "mobile/other", null)).substring(0, 7));
			// cookie holds the header of the last request, the second one, which must carry the
			// session set by the first answer.
			assertEquals(true, cookie[0].contains("SID=s1"));
		} finally {
			// A delay of 0 stops the server without waiting for open exchanges to finish.
			http.stop(0);
		}
	}
}
