/*
 * Part of the small working replacement of the app's HR server (see HrServer): one POST, its form
 * fields (urlencoded or multipart/form-data) and its session.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

	private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

	/** What follows an endpoint path that ends in "/" (e.g. an id), else "". */
	public final String tail;
	/** Form fields (and query parameters). */
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/**
	 * Multipart parts that carry a file: part name -> URL of the kept file, relative to the base path
	 * (the URLs joined by commas when several parts have that name).
	 */
	public final Map<String, String> files = new LinkedHashMap<String, String>();
	/** The account logged in on this session, or null. */
	public final String account;

	private final HrServer server;
	private final HttpExchange exchange;
	private final String sessionId;

	Request(HrServer server, HttpExchange exchange, String tail) throws IOException {
		this.server = server;
		this.exchange = exchange;
		this.tail = tail;
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		Matcher m = cookie == null ? null : Pattern.compile("JSESSIONID=([^;]+)").matcher(cookie);
		sessionId = m != null && m.find() ? m.group(1) : null;
		account = sessionId == null ? null : server.sessions.get(sessionId);
		if (exchange.getRequestURI().getRawQuery() != null) {
			parseForm(exchange.getRequestURI().getRawQuery());
		}
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, type.replaceFirst("(?i).*boundary=\"?([^\";]+).*", "$1"));
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	public String get(String name) {
		return params.get(name);
	}

	/** The employee record of the session's account, or null. */
	public com.alibaba.fastjson.JSONObject user() {
		return account == null ? null : server.user(account);
	}

	/** Opens a session for the account and sends its cookie. */
	public void login(String account) {
		logout();
		String id = UUID.randomUUID().toString().replace("-", "");
		server.sessions.put(id, account);
		exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/; HttpOnly");
	}

	/** Ends this request's session. */
	public void logout() {
		if (sessionId != null) {
			server.sessions.remove(sessionId);
		}
	}

	private void parseForm(String form) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Parts with a filename are kept as files; the others are fields. */
	private void parseMultipart(byte[] body, String boundary) throws IOException {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2; // past the line break (or the closing "--")
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				return;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2); // less the line break before the delimiter
			Matcher name = NAME.matcher(head);
			Matcher fileName = FILE_NAME.matcher(head);
			String field = name.find() ? name.group(1) : "";
			if (fileName.find()) {
				files.merge(field, server.keep(fileName.group(1), content), (a, b) -> a + "," + b);
			} else {
				params.put(field, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
