/*
 * Keeps the current user as JSON in one key-value StoragePo row under the key "userinfo", read and
 * written through DbHelper. The overloads without a context use the activity ActivityManager
 * reports as current.
 */
package com.selsalin.bas.sys;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talvoto.common.manager.ActivityManager;
import com.selsalin.bas.help.DbHelper;
import com.selsalin.bas.po.UserInfoPo;
import com.renvitix.ad.base.po.StoragePo;

public class UserFactory {
	public static UserInfoPo getUser() {
		return getUser(ActivityManager.getInstance().getCurrentActivity());
	}
	public static UserInfoPo getUser(Context context) {
		
		StoragePo po = DbHelper.queryTById(context, StoragePo.class, "userinfo");
		
		// A missing row gives null; otherwise the stored value is turned into text and parsed back
		// into UserInfoPo.
		return po == null ? null : JSON.parseObject(String.valueOf(po.getValue()), UserInfoPo.class);
	}
	public static void updateUser(UserInfoPo userPo) {
		updateUser(ActivityManager.getInstance().getCurrentActivity(), userPo);
	}
	public static void updateUser(Context context, UserInfoPo userPo) {
		StoragePo po = new StoragePo();
		po.setKey("userinfo");
		po.setValue(JSON.toJSONString(userPo));
		
		DbHelper.saveOrUpdate(context, po);
	}
}
