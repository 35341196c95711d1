/*
 * Checks that DateUtil.getFormatTime formats a time in another month of this year the same way as
 * getMD_HM, first on today's day number and then on yesterday's.
 */
package com.renvitix.base.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void todayAndYesterdayAreMatchedWithTheirMonth() throws Exception {
		// this year, in a month of 31 days that is neither this one nor yesterday's
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) <= Calendar.FEBRUARY ? Calendar.JULY : Calendar.JANUARY);
		assertEquals(DateUtil.getMD_HM(c.getTime()), DateUtil.getFormatTime(c.getTimeInMillis()));
		// getDate gives yesterday's day of month; the chosen month has 31 days, so even a
		// yesterday on the 31st is a valid day in it.
		c.set(Calendar.DAY_OF_MONTH, DateUtil.getYesterday().getDate());
		assertEquals(DateUtil.getMD_HM(c.getTime()), DateUtil.getFormatTime(c.getTimeInMillis()));
	}
}
