// Small stand-in for xUtils 2 written for this project: a multipart/form-data body built from named parts.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MultipartEntity {
	private final String boundary = "----xutils" + Long.toHexString(System.nanoTime());
	private final List<String> names = new ArrayList<String>();
	private final List<ContentBody> bodies = new ArrayList<ContentBody>();

	public void addPart(String name, ContentBody body) {
		names.add(name);
		bodies.add(body);
	}

	/**
	 * Returns a String here; xUtils's MultipartEntity, being an HttpEntity, returns a Header.
	 */
	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	public void writeTo(OutputStream out) throws IOException {
		for (int i = 0; i < names.size(); i++) {
			ContentBody body = bodies.get(i);
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\"";
			if (body.getFilename() != null)
				head += "; filename=\"" + body.getFilename() + "\"\r\nContent-Type: application/octet-stream";
			out.write((head + "\r\n\r\n").getBytes("UTF-8"));
			body.writeTo(out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}
}
