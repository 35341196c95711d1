package com.renvitix.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 对时间进行处理的工具类
 *
 */
public class DateUtil {

    //获取时间戳
    public static long getUnixStamp() {
        return System.currentTimeMillis();
    }
    //获取时间戳
    public static long getTimeStamp() {
        Calendar c =Calendar.getInstance();
        return c.getTimeInMillis();
    }
    //获取前一天日期
    public static String getYestoryDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime());
    }

    //获取当天日期
    public static String getTodayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    //按指定格式格式化时间戳
    public static String getDate(long timeStamp, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return sdf.format(calendar.getTime());
    }

    //时间戳转换为日期
    public static String timeStampToStr(long timeStamp){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(timeStamp);
    }

    //格式化时间戳转换为日期
    public static String formatDate(long timeStamp){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(timeStamp);
    }


    /**
     * 获取日期时间中的时间字符串
     * @param timeStamp 日期时间
     * @return 格式为(14:25:16)
     */
    public static String getTime(long timeStamp){
        String time=null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dates=sdf.format(timeStamp);
        // Splits the date from the time at the space; the second part is HH:mm:ss.
        String[] strings=dates.split("\\s");
        if(strings.length>1)  time=strings[1];
        return  time;
    }

    /**
     * 格式化成 刚刚、几分钟前、几小时前、几天前、几月前、几年前格式
     * @param timeStamp 13位数的时间戳
     * @return
     */
    public static String convertTimeToFormat(long timeStamp) {
        long curTime = System.currentTimeMillis();
        // The difference is in whole seconds. A future timestamp gives a negative value and falls
        // to "刚刚". Months count as 30 days and years as 360, so 400 days ago gives 1年前.
        long time = (curTime - timeStamp) / (1000);
        String timeStr = null;
        if (time < 60 && time >= 0) {
            timeStr = "刚刚";
        } else if (time >= 60 && time < 3600) {
            timeStr = time / 60 + "分钟前";
        } else if (time >= 3600 && time < 3600 * 24) {
            timeStr = time / 3600 + "小时前";
        } else if (time >= 3600 * 24 && time < 3600 * 24 * 30) {
            timeStr = time / 3600 / 24 + "天前";
        } else if (time >= 3600 * 24 * 30 && time < 3600 * 24 * 30 * 12) {
            timeStr = time / 3600 / 24 / 30 + "个月前";
        } else if (time >= 3600 * 24 * 30 * 12) {
            timeStr = time / 3600 / 24 / 30 / 12 + "年前";
        } else {
            timeStr = "刚刚";
        }
        return timeStr;

    }


    /**
     * 格式化成 刚刚、几分钟前、几小时前、几天前、几月前格式，超过一年则为 “yyyy-MM-dd”
     * @param timeStamp 13位数的时间戳
     * @return
     */
    public static String ctToFormat(long timeStamp) {
        long curTime = System.currentTimeMillis();
        // Same buckets in milliseconds, but from 360 days on the plain date is shown instead of
        // relative text. For example, 45 days gives 1个月前.
        long time = (curTime - timeStamp) ;
        String timeStr = null;
        if (time < 60000 && time >= 0) {
            timeStr = "刚刚";
        } else if (time >= 60000 && time < 3600000) {
            timeStr = time / 60000 + "分钟前";
        } else if (time >= 3600000 && time < 3600000 * 24) {
            timeStr = time / 3600000 + "小时前";
        } else if (time >= 3600000 * 24 && time < 3600000L * 24 * 30) {
            timeStr = time / 3600 / 24 / 1000+ "天前";
        } else if (time >= 3600000L * 24 * 30 && time < 3600000L * 24 * 30 * 12) {
            timeStr = time / 3600 / 24 / 30 / 1000+ "个月前";
        }else if (time >= 3600000L * 24 * 30 * 12) {
            timeStr =  getDate(timeStamp,"yyyy-MM-dd");
        }else  {
            timeStr = "刚刚";
        }
        return timeStr;
    }

    /**
     * 当前时间距离输入时间中间的时间差
     * @param timeStamp 时间戳的时间
     * @return 时间差（毫秒）除以60的结果
     */
    public static String timeStampToFormat(long timeStamp){
        long curTime = System.currentTimeMillis();
        // The millisecond difference is divided by 60, as the doc says, so the result is not in
        // minutes.
        long time = (curTime - timeStamp)/(60);
        return time+"";
    }

    /**
     * 根据时间所在的时区获取时间差距，计算对方是多少岁
     * @param timeStamp 时间戳的时间
     * @return
     */
    public static int  getAge(long timeStamp) {
        int age = 0;
        try {
            Date brithDay=new Date(timeStamp);
            Calendar cal = Calendar.getInstance();
            if (cal.getTime().before(brithDay)) { //出生日期晚于当前时间，无法计算
                throw new IllegalArgumentException(
                        "The brithDay is before Now.It's unbelievable!");
            }
            int yearNow = cal.get(Calendar.YEAR);  //当前年份
            int monthNow = cal.get(Calendar.MONTH)+1;  //当前月份
            int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); //当前日期
            cal.setTime(brithDay);
            int yearBirth = cal.get(Calendar.YEAR);
            int monthBirth = cal.get(Calendar.MONTH)+1;
            int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
            // Subtract one when this year's birthday has not come yet. Born month 6 day 15, with
            // today month 6 day 14, gives the year difference minus one.
            age = yearNow - yearBirth;   //计算整岁数
            if (monthNow <= monthBirth) {
                if (monthNow == monthBirth) {
                    if (dayOfMonthNow < dayOfMonthBirth){
                        age--;//当前日期在生日之前，年龄减一
                    }
                } else{
                    age--;//当前月份在生日之前，年龄减一
                }
            }
        }catch (Exception e){
            age=0;
        }
        return age;
    }

    /**
     * 根据时间所在的时区获取时间差距，计算对方是多少年
     * @param timeStamp 时间戳的时间
     * @return
     */
    public static double getTimeInterval(long timeStamp){
        long curTime = System.currentTimeMillis();
        // Long division truncates before widening to double, so 1.9 years returns 1.0.
        return  (curTime - timeStamp) /(60L * 60 * 1000 * 24 * 365);
    }

    /**
     * 时间字符串转换为Date对象
     * @param date 时间字符串
     * @param pattern 时间格式
     * @return Date对象
     * @throws ParseException
     */
    public static Date s2d(String date, String pattern) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.parse(date);
    }
    /**
     * 时间字符串转换为Date对象
     * @param date 时间字符串
     * @param sdf 时间格式
     * @return Date对象
     * @throws ParseException
     */
    public static Date s2d(String date,SimpleDateFormat sdf) throws ParseException {
        return sdf.parse(date);
    }

    /**
     * Date对象转换为时间字符串
     * @param date 时间Date对象
     * @param sdf 时间格式
     * @return 时间字符串
     */
    public static String d2s(Date date,SimpleDateFormat sdf){
        return sdf.format(date);
    }

    /**
     *  Date对象转换为时间字符串
     * @param date 时间Date对象
     * @param pattern 时间格式
     * @return 时间字符串
     */
    public static String d2s(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 将各时间单位值转换为Date对象
     * @param year 年份
     * @param month 月份（0-11）
     * @param day 日
     * @return
     */
    public static Date i2d(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set; hour, minute, second and milliseconds keep the current
        // time's values.
        calendar.set(year,month,day);
        return calendar.getTime();
    }

    /**
     * 将各时间单位值转换为Date对象
     * @param year 年份
     * @param month 月份（0-11）
     * @param day 日
     * @param hourOfDay 小时
     * @param minute 分钟
     * @param second 秒数
     * @return
     */
    public static Date i2d(int year, int month, int day, int hourOfDay,
                           int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // Milliseconds keep the current value, since this set() does not touch them.
        calendar.set(year,month,day,hourOfDay,minute,second);
        return calendar.getTime();
    }

    /**
     *  long类型时间戳转换为时间字符串
     * @param time 时间戳
     * @param pattern 时间格式
     * @return 时间字符串
     */
    public static String l2s(Long time, String pattern) {
        // A null timestamp returns null instead of being formatted.
        if(time == null) return null;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(time));
    }

    /**
     * 比较两个时间的年月日是否一致
     * @param date1 时间1
     * @param date2 时间2
     * @param pattern 时间格式
     * @return
     */
    public static boolean isSameDay(String date1, String date2, String pattern){
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        boolean flag = false;
        try {
            // A parse failure in either string is printed and treated as not the same day.
            flag = isSameDay(sdf.parse(date1), sdf.parse(date2));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static final SimpleDateFormat sdf_1 = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat sdf_2 = new SimpleDateFormat("yyyy.MM.dd");
    public static final SimpleDateFormat sdf_3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 比较两个时间的年月日是否一致
     * @param date1 需要比较的时间 不能为空(null)
     * @param date2 被比较的时间 不能为空(null)
     * @return
     */
    public static boolean isSameDay(Date date1,Date date2){
        // Both dates are formatted in the default time zone, so they match by calendar day there,
        // not by a 24-hour gap. Each call has its own formatter, since a shared one is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String d1 = sdf.format(date1);
        String d2 = sdf.format(date2);
        return d1.equals(d2);
    }

    /**
     * 将时间的年月日换成指定值，为空(null)的值保持不变
     * @param date 需要修改的时间 不能为空(null)
     * @return
     */
    public static Date toAppoint(Date date,Integer year,Integer month,Integer day){
        return toAppoint2(date,year,month,day).getTime();
    }

    /**
     * Mutates the given date itself, then returns a Calendar for it. Arguments use Date's
     * deprecated convention: year counts from 1900 and month runs 0 to 11, matching the getters
     * used for null values.
     */
    public static Calendar toAppoint2(Date date,Integer year,Integer month,Integer day){
        int _year =(year == null) ? date.getYear():year;
        int _month = (month ==null) ?date.getMonth():month;
        int _day = (day == null) ? date.getDate():day;
        date.setYear(_year);
        date.setMonth(_month);
        date.setDate(_day);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    public static boolean isBefore(String date1,String date2,String pattern) throws ParseException{
        // Both strings must match pattern; a ParseException goes to the caller.
        return isBefore(s2d(date1,pattern),s2d(date2,pattern));
    }

    public static boolean isBefore(Date date1,Date date2){
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);
        return calendar1.before(calendar2);
    }

    /**
     * 验证日期不能越界
     * @param date 时间
     * @param pattern 时间格式
     * @return
     */
    public static boolean isValidate(String date, String pattern){
        if(date == null || pattern == null) return false;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        boolean flag = false;
        try {
            // Non-lenient parsing rejects out-of-range fields, and the format round trip rejects
            // input without leading zeros. With yyyy-MM-dd, a month of 2 parses but formats as 02,
            // so the check fails.
            sdf.setLenient(false);
            flag = sdf.format(sdf.parse(date)).equals(date);
        } catch (ParseException e) {}
        return flag;
    }
    /**
     * 获取系统时间
     *
     * @return
     */
    public static Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return calendar.getTime();
    }

    /**
     * 以相对日期显示，
     * 如果是今天，显示时分秒，如 07:12:30
     * 如果是昨天显示为 昨天 + 时分秒，如 昨天 16:32:05
     * 如果日期是当年，显示月日和小时，如 06-05 07:12
     * 若日期不是当年，则显示完整的年月日，如 2015-09-12
     * @param time 时间戳
     * @return
     */
    public static String getFormatTime(long time) throws ParseException {
        Date now = new Date();
        Date d = new Date(time) ;

        int day = d.getDate();
        // Uses Date's deprecated getters, which read fields in the default time zone.
        if (now.getYear() == d.getYear()) {
            if(day == now.getDate() && d.getMonth() == now.getMonth()){
                return getHMS(d);
            }else if(isSameDay(DateUtil.getYesterday(), d)){
                return "昨天 " + getHMS(d);
            }
            return getMD_HM(d);
        } else {
            return getYMD(d);
        }
    }

    /**
     * 把时间字符串转换为 HH:MM:SS 格式日期字符串
     * @param strDate 时间字符串
     * @param pattern 字符串的格式
     * @return
     */
    public static String getHMS(String strDate, String pattern) throws ParseException {
        return  getHMS(s2d(strDate, pattern));
    }

    /**
     * 得到 HH:MM:SS 格式日期字符串
     * @param d Date对象
     * @return
     */
    public static String getHMS(Date d){
        return  new SimpleDateFormat("HH:mm:ss").format(d) ;
    }

    /**
     * 把时间字符串转换为 MM-dd HH:mm 格式日期字符串
     * @param strDate 时间字符串
     * @param pattern 字符串的格式
     * @return
     */
    public static String getMD_HM(String strDate, String pattern) throws ParseException {
        return  getMD_HM(s2d(strDate, pattern));
    }

    /**
     * 得到 MM-dd HH:mm 格式日期字符串
     * @param d Date对象
     * @return
     */
    public static String getMD_HM(Date d){
        return  new SimpleDateFormat("MM-dd HH:mm").format(d) ;
    }

    /**
     * 把时间字符串转换为 yyyy-MM-dd 格式日期字符串
     * @param strDate 时间字符串
     * @param pattern 字符串的格式
     * @return
     */
    public static String getYMD(String strDate, String pattern) throws ParseException {
        return  getYMD(s2d(strDate, pattern));
    }

    /**
     * 得到 yyyy-MM-dd 格式日期字符串
     * @param d Date对象
     * @return
     */
    public static String getYMD(Date d){
        return  new SimpleDateFormat("yyyy-MM-dd").format(d) ;
    }

    /**
     * 获取昨天得Date对象
     * @return 返回昨天的Date对象
     */
    public static Date getYesterday(){
        // Exactly 24 hours earlier, not the previous calendar day at midnight.
        long time = new Date().getTime() - (24 * 60 * 60 * 1000) ;
        return new Date(time) ;
    }
}
