/*
 * Looks up a fixed table of Gregorian festival names by month and day, ignoring the year; the
 * table is filled once when the class loads and never changed.
 */
package com.renvitix.ad.base.widget.util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Gregorian (solar calendar) festivals, the small label under a calendar day.
 */
public class GregorianUtil {

	/**
	 * Keyed by month * 100 + day, month running from 1 to 12.
	 */
	private static final Map<Integer, String> FESTIVALS = new HashMap<Integer, String>();

	static {
		FESTIVALS.put(101, "元旦");
		FESTIVALS.put(214, "情人节");
		FESTIVALS.put(308, "妇女节");
		FESTIVALS.put(312, "植树节");
		FESTIVALS.put(401, "愚人节");
		FESTIVALS.put(501, "劳动节");
		FESTIVALS.put(504, "青年节");
		FESTIVALS.put(601, "儿童节");
		FESTIVALS.put(701, "建党节");
		FESTIVALS.put(801, "建军节");
		FESTIVALS.put(910, "教师节");
		FESTIVALS.put(1001, "国庆节");
		FESTIVALS.put(1224, "平安夜");
		FESTIVALS.put(1225, "圣诞节");
	}

	/**
	 * The festival of that date, or null on an ordinary day.
	 */
	public static String getGremessage(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.MONTH is zero-based, so 25 December gives (11 + 1) * 100 + 25 = 1225.
		return FESTIVALS.get((cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH));
	}
}
