/*
 * Counts a month's days through Calendar; for month 2 it gives 28 or 29 by leap year.
 */
package com.renvitix.ad.base.widget.util;

import java.util.Calendar;

public class DateUtil {

	/**
	 * The number of days of a month; month runs from 1 to 12.
	 */
	public static int getMonthDays(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
