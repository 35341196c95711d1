/*
 * Reads the same "userinfo" JSON row as UserFactory, but opens the database directly through
 * DbManager with a config built here (fixed name, DbConstant version) and parses it into UserPo.
 */
package com.selsalin.bas.sys;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.selsalin.bas.po.UserPo;
import com.selsalin.bas.constant.DbConstant;
import com.renvitix.ad.base.manager.DbManager;
import com.renvitix.ad.base.manager.config.DbConfig;
import com.renvitix.ad.base.po.StoragePo;
import com.lidroid.xutils.exception.DbException;

public class UserFactory_ {
	public static UserPo getUser(Context context) {
		DbConfig cfg = new DbConfig();
		cfg.setName("caodao_bas");
		cfg.setVersion(DbConstant.DB_VERSION);
		
		StoragePo po = null;
		try {
			po = DbManager.getInstance(cfg).queryTbyId(StoragePo.class, "userinfo");
		} catch (DbException e) {
		}
		
		// A DbException leaves po null, so a failed read returns null just like a missing row.
		return po == null ? null : JSON.parseObject(String.valueOf(po.getValue()), UserPo.class);
	}
}
