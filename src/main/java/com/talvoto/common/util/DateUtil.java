package com.talvoto.common.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

	
	/**
	 * SimpleDateFormat holds state while it works, so these shared instances must be used from one
	 * thread at a time.
	 */
	public static final SimpleDateFormat sdf_1 =  new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat sdf_2 =  new SimpleDateFormat("yyyy.MM.dd");
	public static final SimpleDateFormat sdf_3 =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public static Date s2d(String date, String pattern) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.parse(date);
	}
	public static Date s2d(String date, SimpleDateFormat sdf) throws ParseException {
		return sdf.parse(date);
	}

	public static String d2s(Date date,SimpleDateFormat sdf){
		return sdf.format(date);
	}
	
	
	public static String d2s(Date date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	/**
	 * 内部会将月份调整，如果d大于月的天数，依然可以正常运行
	 * 
	 * @param y
	 * @param mon
	 * @param d
	 * @return
	 */
	public static Date i2d(int y, int mon, int d) {
		// Calendar months are 0-based, so i2d(2020, 0, 31) is 31 January. The hour, minute, second
		// and millisecond keep their current values.
		Calendar clnd = Calendar.getInstance();
		clnd.set(y, mon, d);
		return clnd.getTime();
	}

	public static Date i2d(int y, int mon, int d, int h, int m, int s) {
		Calendar clnd = Calendar.getInstance();
		clnd.set(y, mon, d, h, m, s);
		return clnd.getTime();
	}

	public static String l2s(Long dateLong, String pattern) {
		if (dateLong == null)
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date(dateLong));
	}

	
	/**
	 * Unparseable input is logged and reported as not the same day.
	 */
	public static boolean isSameDay(String date1, String date2,String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);

		boolean isSame = false;
		try {
			isSame = isSameDay(sdf.parse(date1), sdf.parse(date2));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isSame;
	}
	
	public static boolean isSameDay(Date date1, Date date2) {
		// Only the formatted day is compared, so any two times on the same calendar day in the
		// default time zone match. Each call has its own formatter, since a shared one is not
		// thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		return sdf.format(date1).equals(sdf.format(date2));
	}
	

	/**
	 * Writes the new fields into the Date that is passed in. Values follow Date's convention: year
	 * counts from 1900 and month from 0, so 2024 is passed as 124.
	 */
	public static Date toAppoint(Date date, Integer year, Integer month,
			Integer date2) {

		int y = year == null ? date.getYear() : year;
		int m = month == null ? date.getMonth() : month;
		int d = date2 == null ? date.getDate() : date2;

		// Day 1 first: where each setter normalizes (older devices), a 31st set to a shorter month
		// would overflow into the month after it.
		date.setDate(1);
		date.setYear(y);
		date.setMonth(m);
		date.setDate(d);

		Calendar clnd = Calendar.getInstance();
		clnd.setTime(date);

		return clnd.getTime();
	}


	/**
	 * Same as toAppoint, but returns the Calendar.
	 */
	public static Calendar toAppoint2(Date date, Integer year, Integer month,
			Integer date2) {

		int y = year == null ? date.getYear() : year;
		int m = month == null ? date.getMonth() : month;
		int d = date2 == null ? date.getDate() : date2;

		// Day 1 first: where each setter normalizes (older devices), a 31st set to a shorter month
		// would overflow into the month after it.
		date.setDate(1);
		date.setYear(y);
		date.setMonth(m);
		date.setDate(d);

		Calendar clnd = Calendar.getInstance();
		clnd.setTime(date);

		return clnd;
	}

	/**
	 * date1是否在date2之前
	 * 
	 * @param date1
	 * @param date2
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static boolean isBefore(String date1, String date2, String pattern)
			throws ParseException {
		return isBefore(s2d(date1, pattern), s2d(date2, pattern));
	}

	public static boolean isBefore(Date date1, Date date2) {

		Calendar clnd1 = Calendar.getInstance();
		Calendar clnd2 = Calendar.getInstance();

		clnd1.setTime(date1);
		clnd2.setTime(date2);

		return clnd1.before(clnd2);

	}

	public static boolean isValidate(String date, String pattern) {
		boolean isValidate = false;

		if (date == null || pattern == null)
			return false;

		SimpleDateFormat sdf = new SimpleDateFormat(pattern);

		try {
			// Strict parsing rejects impossible dates such as 2021-02-30. The round-trip check
			// also rejects text with different padding or trailing text, e.g. "2021-1-5" for
			// yyyy-MM-dd.
			sdf.setLenient(false);
			Date d = sdf.parse(date);
			if (sdf.format(d).equals(date)) {
				isValidate = true;
			}
		} catch (ParseException e) {
			isValidate = false;
		}
		return isValidate;
	}

	public static Date getTime(){
	    Calendar c = Calendar.getInstance();
	    c.setTime(new Date()); 
	    return c.getTime();
	}
	
	
	/**
	 * Within the current year: today gives HH:mm:ss, the day 24 hours ago gives "昨天 " plus the
	 * time, and other days give MM-dd HH:mm. Earlier or later years give yyyy-MM-dd.
	 */
	public static String getFormatTime(long times) throws ParseException{
		String result="";
		Date currentTime = getTime();
		Date t=new Date(times);
		int todayInt=t.getDate();
		Date yesterday = DateUtil.getYesterday();
		//在判断是否是在一年内
		if(currentTime.getYear()==t.getYear()){
			if(todayInt ==currentTime.getDate() && t.getMonth()==currentTime.getMonth()){    //判断是否为今天
				result=getHMS(t);
			}else if(yesterday.getDate() == t.getDate() && yesterday.getMonth()==t.getMonth()){   //判断是否为昨天
				result="昨天 "+getHMS(t);
			}else{
				result=getMD_HM(t);
			}
		    
		}else{
		      result=getYMD(t);
		}
		return result;
	}
	
	/**
	 * 
	 * @param raw 日期字符串
	 * @return HH:mm:ss
	 * @throws ParseException
	 */
	public static String getHMS(String raw,String pattern) throws ParseException{

		return getHMS(s2d(raw, pattern));
	}
	
	/**
	 * 
	 * @param d
	 * @return HH:mm:ss
	 */
	public static String getHMS(Date d) {

		return new SimpleDateFormat("HH:mm:ss").format(d);
	}
	
	/**
	 * 
	 * @param raw 日期字符串
	 * @return  MM-dd HH:mm
	 * @throws ParseException
	 */
	public static String getMD_HM(String raw,String pattern) throws ParseException{

		return getMD_HM(s2d(raw, pattern));
	}
	
	/**
	 * 
	 * @param d
	 * @return  MM-dd HH:mm
	 */
	public static String getMD_HM(Date d) {

		return new SimpleDateFormat("MM-dd HH:mm").format(d);
	}
	/**
	 * 
	 * @param raw 日期字符串
	 * @return  yyyy-MM-dd
	 * @throws ParseException
	 */
	public static String getYMD(String raw,String pattern) throws ParseException{

		return getYMD(s2d(raw, pattern));
	}
	/**
	 * 
	 * @param d
	 * @return  yyyy-MM-dd
	 */
	public static String getYMD(Date d) {

		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
	/**
	 * 
	 * @return 当前时间减去24小时
	 */
	public static Date getYesterday(){
		long nowTime = new Date().getTime();
		// 24 * 60 * 60 * 1000 = 86,400,000 ms.
		long yesterday = nowTime-24 * 60 * 60 * 1000;
		return new Date(yesterday);
	}
	
	
	
}
