/*
 * Two unrelated static helpers with no shared state: one reads a file fully into text, the other
 * cuts the last segment off a path.
 */
package com.talvoto.common.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * The whole file as UTF-8 text.
	 */
	public static String readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoding once after all the reads keeps intact a UTF-8 character that straddles two
			// 4096-byte chunks.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * The last path segment of a url or path, e.g. "a.pdf" for "docs/2016/a.pdf".
	 */
	public static String getFileName(String url) {
		// With no '/' the index is -1 and the whole string comes back; a trailing '/' gives an
		// empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
