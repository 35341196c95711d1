// Small stand-in for xUtils 2 written for this project: stores annotated entities in SQLite.
// One table per class (name from @Table), one column per @Column field, primary key from @Id.
// Values always travel as SQL parameters. A table is created when a row is first saved; reads,
// updates and deletes on a table that does not exist yet find nothing.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext();
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	/** One open database per file, shared by every create() for it. */
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase db;
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(final DaoConfig config) {
		db = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			// A new version drops the old tables; they are made again from the entity classes.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
				List<String> names = new ArrayList<String>();
				while (c.moveToNext())
					names.add(c.getString(0));
				c.close();
				for (String name : names)
					db.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
			}
		}.getWritableDatabase();
	}

	public static DbUtils create(DaoConfig config) {
		synchronized (INSTANCES) {
			String path = config.context.getDatabasePath(config.dbName).getPath();
			DbUtils utils = INSTANCES.get(path);
			if (utils == null || !utils.db.isOpen()) {
				utils = new DbUtils(config);
				INSTANCES.put(path, utils);
			}
			return utils;
		}
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		StringBuilder sql = new StringBuilder();
		for (Field f : columns(entityType)) {
			sql.append(sql.length() == 0 ? "\"" : ", \"").append(columnName(f)).append("\" ").append(sqlType(f.getType()));
			// An int or long id becomes a plain INTEGER PRIMARY KEY, and insert always writes its
			// value. xUtils 2 instead makes such an id auto-increment and leaves it out of the
			// insert, unless the field is marked @NoAutoIncrement.
			if (f.isAnnotationPresent(Id.class))
				sql.append(" PRIMARY KEY");
		}
		exec("CREATE TABLE IF NOT EXISTS \"" + tableName(entityType) + "\" (" + sql + ")");
	}

	public void dropTable(Class<?> entityType) throws DbException {
		exec("DROP TABLE IF EXISTS \"" + tableName(entityType) + "\"");
	}

	public void save(Object entity) throws DbException {
		insert("INSERT", entity);
	}

	/** Inserts the row, or replaces the one with the same id. */
	public void saveOrUpdate(Object entity) throws DbException {
		insert("INSERT OR REPLACE", entity);
	}

	/** Writes the named columns (every column when none is named) of the row with the entity's id. */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		Class<?> type = entity.getClass();
		if (!tableExists(type))
			return;
		List<String> only = Arrays.asList(updateColumnNames == null ? new String[0] : updateColumnNames);
		Field id = idField(type);
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : columns(type)) {
			if (f.isAnnotationPresent(Id.class) || (!only.isEmpty() && !only.contains(columnName(f))))
				continue;
			sql.append(sql.length() == 0 ? "" : ", ").append('"').append(columnName(f)).append("\"=?");
			args.add(value(f, entity));
		}
		if (args.isEmpty())
			return;
		args.add(value(id, entity));
		exec("UPDATE \"" + tableName(type) + "\" SET " + sql + " WHERE \"" + columnName(id) + "\"=?", args.toArray());
	}

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		if (!tableExists(entityType))
			return;
		exec("DELETE FROM \"" + tableName(entityType) + "\" WHERE \"" + columnName(idField(entityType)) + "\"=?", idValue);
	}

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		List<T> list = query(entityType, "\"" + columnName(idField(entityType)) + "\"=?", new String[] { String.valueOf(idValue) }, true);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * When the table does not exist yet, this returns an empty list, as does findAll(Selector).
	 * xUtils 2 returns null in that case.
	 */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, null, false);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector.getEntityType(), selector.getWhere(), selector.getArgs(), false);
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<?> list = query(selector.getEntityType(), selector.getWhere(), selector.getArgs(), true);
		return list.isEmpty() ? null : (T) list.get(0);
	}

	private void insert(String verb, Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : columns(type)) {
			names.append(names.length() == 0 ? "\"" : ", \"").append(columnName(f)).append('"');
			marks.append(marks.length() == 0 ? "?" : ", ?");
			args.add(value(f, entity));
		}
		exec(verb + " INTO \"" + tableName(type) + "\" (" + names + ") VALUES (" + marks + ")", args.toArray());
	}

	private <T> List<T> query(Class<T> type, String where, String[] args, boolean first) throws DbException {
		List<T> list = new ArrayList<T>();
		if (!tableExists(type))
			return list;
		String sql = "SELECT * FROM \"" + tableName(type) + "\"" + (where == null ? "" : " WHERE " + where) + (first ? " LIMIT 1" : "");
		if (debug)
			Log.d("DbUtils", sql);
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			List<Field> fields = columns(type);
			while (c.moveToNext()) {
				Constructor<T> cons = type.getDeclaredConstructor();
				cons.setAccessible(true);
				T entity = cons.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(columnName(f));
					if (i >= 0 && !c.isNull(i))
						f.set(entity, read(c, i, f.getType()));
				}
				list.add(entity);
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null)
				c.close();
		}
	}

	private boolean tableExists(Class<?> type) throws DbException {
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[] { tableName(type) });
			return c.moveToFirst();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null)
				c.close();
		}
	}

	private void exec(String sql, Object... args) throws DbException {
		if (debug)
			Log.d("DbUtils", sql);
		try {
			if (allowTransaction)
				db.beginTransaction();
			try {
				db.execSQL(sql, args);
				if (allowTransaction)
					db.setTransactionSuccessful();
			} finally {
				if (allowTransaction)
					db.endTransaction();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static String tableName(Class<?> type) {
		Table t = type.getAnnotation(Table.class);
		return t != null ? t.name() : type.getSimpleName();
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field idField(Class<?> type) throws DbException {
		for (Field f : columns(type)) {
			if (f.isAnnotationPresent(Id.class))
				return f;
		}
		throw new DbException(type.getName() + " has no @Id column");
	}

	private static String columnName(Field f) {
		return f.getAnnotation(Column.class).column();
	}

	private static Object value(Field f, Object entity) throws DbException {
		try {
			Object v = f.get(entity);
			return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : v;
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class || t == Boolean.class)
			return "INTEGER";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class)
			return "REAL";
		return "TEXT";
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == int.class || t == Integer.class)
			return c.getInt(i);
		if (t == long.class || t == Long.class)
			return c.getLong(i);
		if (t == boolean.class || t == Boolean.class)
			return c.getInt(i) != 0;
		if (t == double.class || t == Double.class)
			return c.getDouble(i);
		if (t == float.class || t == Float.class)
			return c.getFloat(i);
		return c.getString(i);
	}
}
