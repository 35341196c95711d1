/*
 * Wraps an xUtils DbUtils database behind a process-wide singleton. getInstance stores the
 * DbConfig given on the first call. getDB then opens the database named and versioned by that
 * config, and the CRUD methods forward to it, most returning the singleton so calls can be
 * chained.
 */
package com.talvoto.common.manager;

import android.content.Context;

import com.talvoto.common.manager.model.DbConfig;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbManager {

	/**
	 * Created once; later getInstance calls return it and ignore their config argument.
	 */
	private static DbManager helper = null;
	private DbUtils db = null;
	private DbConfig config;

	private DbManager(){
		
	}
	private DbManager(DbConfig config){
		this.config = config;
	}
	
	
	public static DbManager getInstance(DbConfig config) {
		synchronized (DbManager.class) {
			if (helper == null) {
				helper = new DbManager(config);
			}
		}
		return helper;
	}
	
	/**
	 * Must run before any other method, since db stays null until this builds it; calling it again
	 * replaces db with a newly created DbUtils.
	 */
	public DbManager getDB(Context context){
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
		config.setDbName(this.config.getName());
		config.setDbVersion(this.config.getVersion());
		
		db = DbUtils.create(config);
		// Turns on transactions and debug mode on the new DbUtils.
		db.configAllowTransaction(true);
		db.configDebug(true);
		
		// getInstance(null) returns the existing singleton, which is this object.
		return DbManager.getInstance(null);
	}
	
	
	public DbManager createTableIfNotExist(Class<?> entityType) throws DbException{
		db.createTableIfNotExist(entityType);
		
		return DbManager.getInstance(null);
	}
	
	
	public void dropTable(Class<?> entityType) throws DbException{
		db.dropTable(entityType);
	}
	
	public DbManager save(Object entity) throws DbException {
		db.save(entity);
		return DbManager.getInstance(null);
	}
	
	public DbManager delById(Class<?> entityType,Object idValue) throws DbException{
		db.deleteById(entityType, idValue);
		
		return DbManager.getInstance(null);
	}
	
	public DbManager update(Object entity, String... updateColumnNames) throws DbException{
		db.update(entity, updateColumnNames);
		return DbManager.getInstance(null);
	}
	
	public DbManager saveOrUpdate(Object entity) throws DbException{
		db.saveOrUpdate(entity);
		
		return DbManager.getInstance(null);
	}
	
	
	public <T extends Object> List<T> queryL(Class<T> entityType) throws DbException{
		
		return db.findAll(entityType);
	}
	
	
	public Object queryT(Selector selector) throws DbException{
		return db.findFirst(selector);
	}
	
	public <T extends Object> T queryTbyId(Class<T> entityType,Object idValue) throws DbException{
		
		return db.findById(entityType, idValue);
	}

}
