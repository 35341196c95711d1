// Small stand-in for xUtils 2 written for this project: one part of a multipart/form-data body.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody {
	/** The file name sent with the part, or null for a plain text field. */
	String getFilename();

	void writeTo(OutputStream out) throws IOException;
}
