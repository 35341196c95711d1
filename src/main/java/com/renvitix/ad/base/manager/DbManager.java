/*
 * Wraps an xUtils DbUtils behind a single shared DbManager for saving, updating, deleting and
 * querying entities. getInstance creates that instance from the first DbConfig it is given. getDB
 * must then be called before any table or query method, because it builds the DbUtils from the
 * config's name and version, and every other method dereferences that handle. Mutating methods
 * return the shared instance so calls can be chained, while the query methods return xUtils
 * results directly.
 */
package com.renvitix.ad.base.manager;

import android.content.Context;

import com.renvitix.ad.base.manager.config.DbConfig;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbManager {
	/**
	 * Created once in getInstance; after that, every getInstance call returns this same object.
	 */
	private static DbManager helper = null;
	private DbUtils db = null;
	private DbConfig config;
	
	private DbManager(){}
	
	private DbManager(DbConfig config){
		this.config = config;
	}
	
	
	/**
	 * Only the first call's config is kept; a later call with a different config returns the
	 * existing instance unchanged.
	 */
	public static DbManager getInstance(DbConfig config){
		synchronized (DbManager.class) {
			if(helper ==null){
				
				helper = new DbManager(config);
			}
		}
		return helper;
	}
	
	/**
	 * Each call builds a fresh DbUtils and replaces the previous handle; transactions are allowed
	 * and debug output is enabled.
	 */
	public DbManager getDB(Context context){
		DbUtils.DaoConfig cfg = new DbUtils.DaoConfig(context);
		cfg.setDbName(config.getName());
		cfg.setDbVersion(config.getVersion());
		
		db= DbUtils.create(cfg);
		db.configAllowTransaction(true);
		db.configDebug(true);
		
		// Every instance comes from getInstance, so getInstance(null) here returns this same
		// object and the null config is never read.
		return getInstance(null);
	}
	
	
	public DbManager createTableIfNotExist(Class<?> entityType) throws DbException{
		db.createTableIfNotExist(entityType);
		return getInstance(null);
	}
	
	public void dropTable(Class<?> entityType) throws DbException{
		db.dropTable(entityType);
	}
	
	public DbManager save(Object entity) throws DbException{
		db.save(entity);
		return getInstance(null);
	}
	
	public DbManager delById(Class<?> entityType,Object idValue) throws DbException{
		db.deleteById(entityType, idValue);
		return getInstance(null);
	}
	
	public DbManager update(Object entity,final String ... updateColumnNames) throws DbException{
		db.update(entity, updateColumnNames);
		return getInstance(null);
	}
	
	public DbManager saveOrUpdate(Object entity) throws DbException{
		db.saveOrUpdate(entity);
		return getInstance(null);
	}
	
	public <T> List<T> queryL(Class<T> entityType) throws DbException{
		return db.findAll(entityType);
	}
	
	/**
	 * Returns Object rather than a typed result, so callers must cast to the entity type they
	 * selected.
	 */
	public Object queryT(Selector selector) throws DbException{
		return db.findFirst(selector);
	}
	
	public <T> List<T> queryLt(Selector selector) throws DbException{
		return db.findAll(selector);
	}
	
	public <T> T queryTbyId(Class<T> entityType, Object idValue) throws DbException{
		return db.findById(entityType, idValue);
	}
}
