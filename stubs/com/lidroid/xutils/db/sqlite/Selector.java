// Small stand-in for xUtils 2 written for this project: a query on one entity table, optionally with one condition.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private String where;
	private String[] args = new String[0];

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** op is an SQL comparison such as "=" or "like"; the value is passed as a parameter. */
	public Selector where(String columnName, String op, Object value) {
		where = "\"" + columnName + "\" " + op + " ?";
		args = new String[] { String.valueOf(value) };
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The condition with "?" placeholders, or null for every row. */
	public String getWhere() {
		return where;
	}

	public String[] getArgs() {
		return args;
	}
}
