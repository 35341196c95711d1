/*
 * A small working replacement of the app's HR server, written for tests and the README start.
 * JDK HttpServer on 127.0.0.1 with fastjson. The data lives in memory (the JSONObject `data`),
 * seeded at start from stubs/server/data.json (path relative to the working directory, the repo
 * root). Protocol as the app speaks it: POST <basePath><module>/<method> with form fields
 * (urlencoded, or multipart when a file is sent); the answer is a JSON object {status:1, data, ...}
 * or {status:-1, message}. The user is known by the HTTP session that mobile/mobLogin opens (cookie
 * JSESSIONID); an endpoint added with secure() answers {status:-9} without one. Uploaded files are
 * kept in memory and served back by GET at the URL Request.files gives.
 * Each module registers its endpoints in a file of its own (a static register(HrServer)), called
 * from the constructor below. Requests are handled one at a time, so the store needs no locks.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HrServer {

	/** One endpoint: answers a request with the JSON object sent back. */
	public interface Endpoint {
		JSONObject answer(Request request) throws Exception;
	}

	/** The store, seeded from data.json; endpoints read and change it. */
	public final JSONObject data;

	private final HttpServer http;
	/** Endpoint paths ("module/method"; one ending in "/" also takes what follows it). */
	private final Map<String, Endpoint> endpoints = new LinkedHashMap<String, Endpoint>();
	private final Set<String> needLogin = new HashSet<String>();
	/** Session id -> account. */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** "upload/<n>/<file name>" -> content. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private HrServer(int port) throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		// each module adds its line here
		EntryModule.register(this);
		OvertimeModule.register(this);
		EmpModule.register(this);
		QuitModule.register(this);
		SignModule.register(this);
		LeaveModule.register(this);
		FieldSignModule.register(this);
		LoginModule.register(this);
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static HrServer start(int port) throws IOException {
		HrServer server = new HrServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Starts the server on the port in args[0] (default 8080) and keeps it running. */
	public static void main(String[] args) throws IOException {
		HrServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("HR server on http://127.0.0.1:" + server.port() + "/");
	}

	/** Adds an endpoint anyone may call. */
	public void open(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** Adds an endpoint that needs a logged-in session; without one it answers status -9. */
	public void secure(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
		needLogin.add(path);
	}

	public static JSONObject ok(Object data) {
		JSONObject answer = new JSONObject();
		answer.put("status", 1);
		answer.put("data", data);
		return answer;
	}

	public static JSONObject fail(String message) {
		JSONObject answer = new JSONObject();
		answer.put("status", -1);
		answer.put("message", message);
		return answer;
	}

	/** The employee record of the account in data.users, or null. */
	public JSONObject user(String account) {
		for (Object o : data.getJSONArray("users")) {
			JSONObject user = (JSONObject) o;
			if (user.getString("account").equals(account)) {
				return user;
			}
		}
		return null;
	}

	/** Keeps an uploaded file and returns its URL relative to the base path. */
	String keep(String fileName, byte[] content) throws IOException {
		String dir = "upload/" + (files.size() + 1) + "/";
		files.put(dir + fileName, content);
		return dir + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// repeated slashes count as one, as in web servers: "//upload/..." is a path, not a host
			String path = URI.create(exchange.getRequestURI().toString().replaceAll("/{2,}", "/")).getPath();
			if ("GET".equals(exchange.getRequestMethod())) {
				byte[] file = path.contains("/upload/") ? files.get(path.substring(path.indexOf("upload/"))) : null;
				String type = file == null ? null : URLConnection.guessContentTypeFromName(path);
				send(exchange, file == null ? 404 : 200, type == null ? "application/octet-stream" : type, file == null ? new byte[0] : file);
				return;
			}
			for (Map.Entry<String, Endpoint> e : endpoints.entrySet()) {
				String p = "/" + e.getKey();
				int at = path.indexOf(p);
				if (at >= 0 && (path.endsWith(p) || p.endsWith("/"))) {
					Request request = new Request(this, exchange, path.substring(at + p.length()));
					JSONObject answer;
					if (request.account == null && needLogin.contains(e.getKey())) {
						answer = new JSONObject();
						answer.put("status", -9);
						answer.put("message", "登录已失效,请重新登录.");
					} else {
						answer = e.getValue().answer(request);
					}
					sendJson(exchange, 200, answer);
					return;
				}
			}
			sendJson(exchange, 404, fail("没有这个接口: " + path));
		} catch (Exception e) {
			e.printStackTrace();
			sendJson(exchange, 500, fail(String.valueOf(e)));
		} finally {
			exchange.close();
		}
	}

	private static void sendJson(HttpExchange exchange, int code, JSONObject answer) throws IOException {
		send(exchange, code, "application/json;charset=UTF-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
