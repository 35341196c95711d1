/*
 * Static facade over DbManager. setConfig stores a config, init builds the manager from it, and
 * getDbM calls init lazily on first use. Each operation fetches the database for the given Context
 * and forwards the call. setConfig must come before the first operation for its config to be used.
 */
package com.talvoto.common.help;

import android.content.Context;

import com.talvoto.common.manager.DbManager;
import com.talvoto.common.manager.model.DbConfig;
import com.lidroid.xutils.exception.DbException;

/**
 * Static wrapper. Every DbException is printed; save, update and saveOrUpdate return false on
 * one, the other operations swallow it.
 */
public class DbHelper {

	private static DbConfig _config = null;
	private static DbManager _dbManager = null;

	public static void setConfig(DbConfig config) {
		_config = config;
	}

	/**
	 * init reads _config at call time, so a later setConfig takes effect only through another call
	 * to init.
	 */
	public static void init() {
		_dbManager = DbManager.getInstance(_config);
	}

	private static DbManager getDbM() {
		if (_dbManager == null) init();
		return _dbManager;
	}

	/**
	 * A failed drop is only printed, and the caller gets no signal.
	 */
	public static void dropTable(Context context, Class<?> type) {
		try {
			getDbM().getDB(context).dropTable(type);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean save(Context context, Object obj) {
		try {
			getDbM().getDB(context).save(obj);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void delById(Context context, Class<?> type, Object id) {
		try {
			getDbM().getDB(context).delById(type, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static boolean update(Context context, Object obj, String... updateColumnNames) {
		try {
			getDbM().getDB(context).update(obj, updateColumnNames);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean saveOrUpdate(Context context, Object obj) {
		try {
			getDbM().getDB(context).saveOrUpdate(obj);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The result is null when a DbException occurs.
	 */
	public static <T> T queryTById(Context context, Class<T> type, Object id) {
		T t = null;
		try {
			t = getDbM().getDB(context).queryTbyId(type, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return t;
	}

}
