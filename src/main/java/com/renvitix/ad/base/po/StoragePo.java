/*
 * Maps one row of the StoragePo table through xUtils annotations: a text key and a text value.
 */
package com.renvitix.ad.base.po;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Key/value record, e.g. "userinfo" or "main_menu" holding JSON text.
 */
@Table(name="StoragePo")
public class StoragePo {

	/**
	 * The key is the primary key, so each key has at most one row.
	 */
	@Id
	@Column(column = "key")
	private String key;

	@Column(column = "value")
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
