/*
 * Holds the result-type codes for attendance records and turns exception tags and register types
 * into display text. The String form of getAttendanceExceptionDetail strips whitespace, splits on
 * commas and maps each tag to its label. The JSONArray form joins its elements with commas and
 * delegates to the String form.
 */
package com.selsalin.iEmployee.sign.constant;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.selsalin.iEmployee.sign.R;
import com.selsalin.iEmployee.sign.eumns.AttendanceExceptionType;

import java.util.HashMap;
import java.util.Map;

public class AbnormalAttendanceConstant {
	/**
	 * The adapter and the fragments compare these plain ints with ==.
	 */
	public static int TYPE_UNHANDLER = 2;
	public static int TYPE_UNALLOW = -99;
	public static int TYPE_ALLOWED = 1;

	public static Map<String, String> getAttendanceExceptionTypeMap(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(AttendanceExceptionType.DEVICE_ERR.toString(), "设备号");
		map.put(AttendanceExceptionType.LOCAL_ERR.toString(), "位置");
		map.put(AttendanceExceptionType.TIME_ERR.toString(), "时间");
		return map;
	}

	public static String getAttendanceExceptionDetail(Context ctx, String resultDesc) {
		if (resultDesc != null) {
			// For example, " TIME_ERR, LOCAL_ERR" becomes "TIME_ERR,LOCAL_ERR" and then 时间、位置.
			resultDesc = resultDesc.replaceAll("\\s*", "");
			String[] des = resultDesc.split(",");
			StringBuffer msg = new StringBuffer();
			int len = des.length;
			for (int i = 0; i < len; i++) {
				msg.append(getAttendanceExceptionTypeMap(ctx).get(des[i]));
				if (i != len - 1) {
					msg.append("、");
				}
			}
			return msg.toString();
		}
		// A null description gives an empty string.
		return "";
	}

	public static String getAttendanceExceptionDetail(Context ctx, JSONArray resultDescArray) {
		StringBuffer resultDesc = new StringBuffer();
		int len = resultDescArray.size();
		for (int i = 0; i < len; i++) {
			resultDesc.append(resultDescArray.getString(i));
			if (i != len - 1) {
				resultDesc.append(",");
			}
		}
		return getAttendanceExceptionDetail(ctx, resultDesc.toString());
	}

	public static String getAttendanceName(Context ctx, int type) {
		// Only type 1 maps to sign; every other value maps to sign-out.
		return ctx.getResources().getString(type == 1 ? R.string.sign : R.string.sign_out);
	}
}
