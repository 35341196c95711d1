// Small stand-in for xUtils 2 written for this project: a multipart part holding bytes sent as a file of the given name.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayBody implements ContentBody {
	private final byte[] data;
	private final String filename;

	public ByteArrayBody(byte[] data, String filename) {
		this.data = data;
		this.filename = filename;
	}

	@Override
	public String getFilename() {
		return filename;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(data);
	}
}
