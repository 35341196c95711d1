package com.talvoto.common.manager.model;

/**
 * Name and version of the database that DbManager opens.
 */
public class DbConfig {
	private String name;
	private int version;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
