/*
 * Static shortcuts for local database work on the "caodao_bas" store at version
 * DbConstant.DB_VERSION. Every method resolves a DbManager through getDbM, opens the database for
 * the passed context and performs one operation. DbException is only printed, so a failed save,
 * update, delete or drop is silent, and a failed query gives null.
 */
package com.selsalin.bas.helper;

import android.content.Context;

import com.selsalin.bas.constant.DbConstant;
import com.renvitix.ad.base.manager.DbManager;
import com.renvitix.ad.base.manager.config.DbConfig;
import com.lidroid.xutils.exception.DbException;

public class DbHelper {

    /**
     * Rebuilt on each call and handed to DbManager.getInstance. The name and version here decide
     * which database file and schema version every method below touches.
     */
    private static DbManager getDbM() {
        DbConfig dbcfg = new DbConfig();
        dbcfg.setName("caodao_bas");
        dbcfg.setVersion(DbConstant.DB_VERSION);
        return DbManager.getInstance(dbcfg);
    }
    public static void dropTable(Context context,Class<?> entityType){
        try {
            getDbM().getDB(context).dropTable(entityType);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public static void save(Context context, Object entity) {
        try {
            getDbM().getDB(context).save(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void delById(Context context,Class<?> entityType, Object idValue){
        try {
            getDbM().getDB(context).delById(entityType,idValue);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void update(Context context,Object entity, String... updateColumnNames) {
        try {
            getDbM().getDB(context).update(entity,updateColumnNames);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public static void saveOrUpdate(Context context,Object entity) {
        try {
            getDbM().getDB(context).saveOrUpdate(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null result can mean either no matching row or a query that threw.
     */
    public static <T> T queryTById(Context context,Class<T> entityType, Object idValue){
        T t=null;
        try {
            t = getDbM().getDB(context).queryTbyId(entityType, idValue);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return t;
    }


}
