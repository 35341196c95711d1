/*
 * A mutable year, month and day triple for calendar cells, convertible to a java.util.Date at
 * midnight and formatted from that.
 */
package com.renvitix.ad.base.widget.doim;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The date of a calendar cell. month runs from 1 to 12.
 */
public class CustomDate {

	public int year;
	public int month;
	public int day;

	/**
	 * Today.
	 */
	public CustomDate() {
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1; toDate subtracts it again.
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
	}

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * The start of this day.
	 */
	public Date toDate() {
		Calendar cal = Calendar.getInstance();
		// clear zeroes the time fields so the Date falls at midnight; Calendar is lenient, so day
		// 0 becomes the last day of the previous month.
		cal.clear();
		cal.set(year, month - 1, day);
		return cal.getTime();
	}

	public String getDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(toDate());
	}
}
