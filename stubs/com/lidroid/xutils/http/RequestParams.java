// Small stand-in for xUtils 2 written for this project: the fields of a POST. Plain fields go out
// form-urlencoded; once a file or a multipart entity is present the body is multipart/form-data.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private MultipartEntity bodyEntity;

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}

	/**
	 * Takes only a MultipartEntity here, while xUtils's setBodyEntity accepts any HttpEntity.
	 */
	public void setBodyEntity(MultipartEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public String getContentType() {
		MultipartEntity multipart = toMultipart();
		return multipart != null ? multipart.getContentType() : "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/**
	 * getContentType and writeTo belong to this stub; xUtils's RequestParams hands its body out as
	 * an HttpEntity from getEntity instead.
	 */
	public void writeTo(OutputStream out) throws IOException {
		MultipartEntity multipart = toMultipart();
		if (multipart != null) {
			multipart.writeTo(out);
			return;
		}
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			String value = (String) values.get(i);
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(names.get(i), "UTF-8"))
					.append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		out.write(form.toString().getBytes("UTF-8"));
	}

	/** The entity set (it replaces the fields), else one made from the fields when a file is among them, else null. */
	private MultipartEntity toMultipart() {
		if (bodyEntity != null || !hasFile())
			return bodyEntity;
		bodyEntity = new MultipartEntity();
		for (int i = 0; i < names.size(); i++) {
			final Object value = values.get(i);
			bodyEntity.addPart(names.get(i), value instanceof File ? new FileBody((File) value) : new ContentBody() {
				@Override
				public String getFilename() {
					return null;
				}

				@Override
				public void writeTo(OutputStream out) throws IOException {
					out.write(value == null ? new byte[0] : ((String) value).getBytes("UTF-8"));
				}
			});
		}
		return bodyEntity;
	}

	private boolean hasFile() {
		for (Object v : values) {
			if (v instanceof File)
				return true;
		}
		return false;
	}
}
