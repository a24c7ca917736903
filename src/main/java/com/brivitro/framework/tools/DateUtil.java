/*
 * Static helpers that turn dates, millisecond timestamps and date strings into formatted text and
 * back, plus calendar arithmetic and countdown wording. Most formatting overloads go through
 * getDate, which wraps a millisecond value or runs a legacy Date(String) parse. They then go
 * through format, which builds a new SimpleDateFormat in the default locale and time zone on each
 * call and maps a null date to an empty string. Parsers with fixed patterns catch errors and
 * return null, 0 or a fallback string instead of throwing. Relative helpers read the current clock
 * on every call.
 */
package com.brivitro.framework.tools;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 转换工具类
 **/
public class DateUtil {

    /**
     * 日期格式（精确到时分秒）
     **/
    public static final String FORMAT_PATTERN_YMD_HMS = "yyyy-MM-dd HH:mm:ss";

    /**
     * 日期格式（精确到时分）
     **/
    public static final String FORMAT_PATTERN_YMD_HM = "yyyy-MM-dd HH:mm";

    /**
     * 日期格式（精确到年月日）
     **/
    public static final String FORMAT_PATTERN_YMD = "yyyy-MM-dd";

    /**
     * 日期格式（精确到年月日T小时分钟秒）
     */
    public static final String FORMAT_PATTERN_YMD_T_HMS = "yyyy-MM-dd'T'HH:mm:ss";


    /**
     * 日期格式（精确到月日）
     **/
    public static final String FORMAT_PATTERN_MD = "MM-dd";

    /**
     * 日期格式（精确到年月日中文显示）
     **/
    public static final String FORMAT_PATTERN_YMD_CHN = "yyyy年MM月dd日";

    /**
     * 日期格式（精确到月日中文显示）
     **/
    public static final String FORMAT_PATTERN_MD_CHN = "MM月dd日 HH:mm";

    /**
     * 日期格式（精确到月日HH:mm）
     **/
    public static final String FORMAT_PATTERN_MD_HM = "MM-dd HH:mm";
    /**
     * 日期格式（精确到月日HH:mm:ss）
     **/
    public static final String FORMAT_PATTERN_MD_HMS = "MM-dd HH:mm:ss";

    /**
     * 日期格式（精确到时分）
     **/
    public static final String FORMAT_PATTERN_HM = "HH:mm";

    /**
     * 日期格式（精确到时分秒）
     **/
    public static final String FORMAT_PATTERN_HMS = "HH:mm:ss";

    /**
     * 日期格式（精确到年月日时分秒）
     **/
    public static final String FORMAT_PATTERN_YMDHMS = "yyyyMMddHHmmss";

    /**
     * 东八区时区
     **/
    public static final String DEFAULT_TIME_ZONE = "GMT+08:00";

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000. ONE_MIN below is 60 × 1000.
     */
    public static final long ONE_DAY = 86400000;
    public static final long ONE_MIN = 60000;


    /**
     * 格式化时分秒，如17:22:11
     *
     * @param ms
     * @return
     */
    public static String formatHMS(Long ms) {
        Date time = getDate(ms);
        return formatHMS(time);
    }

    public static String formatHMS(String time) {
        Date date = getDate(time);
        return formatHMS(date);
    }

    public static String formatHMS(Date time) {
        return format(time, FORMAT_PATTERN_HMS);
    }

    public static String formatMDHMS(Date time) {
        return format(time, FORMAT_PATTERN_MD_HMS);
    }

    /**
     * 格式化年月日时分秒连续数字，如20150529130220
     *
     * @param timeMillis 毫秒
     * @return
     */
    public static String formatYMDHMS(Long timeMillis) {
        // Gives fourteen digits with no separators, in the default time zone.
        return format(getDate(timeMillis), FORMAT_PATTERN_YMDHMS);
    }

    public static String formatYMDHM(Long timeMillis) {
        return format(getDate(timeMillis), FORMAT_PATTERN_YMD_HM);
    }

    /**
     * 格式化年月日时分秒连续数字，如20150529130220
     *
     * @param date 日期
     * @return
     */
    public static String formatYMDHMS(Date date) {
        return format(date, FORMAT_PATTERN_YMDHMS);
    }

    /**
     * 格式化年月日时分秒连续数字，东八区时间 如20150529130220
     *
     * @param date 日期
     * @return
     */
    public static String formatGMT_8_YMDHMS(Date date) {
        // Formats in the fixed GMT+08:00 zone whatever the device zone is, so one instant gives
        // the same digits on any device.
        return formatWithTimeZone(date, FORMAT_PATTERN_YMDHMS, DEFAULT_TIME_ZONE);
    }

    /**
     * 格式化时、分如18:20
     *
     * @param ms
     * @return
     */
    public static String formatHM(Long ms) {
        Date time = getDate(ms);
        return formatHM(time);
    }

    public static String formatHM(String time) {

        Date date = getDate(time);
        return formatHM(date);
    }

    public static String formatHM(Date time) {
        return format(time, FORMAT_PATTERN_HM);
    }

    /**
     * 格式化年月日：如2015-10-02
     *
     * @param ms
     * @return
     */
    public static String formatYMD(Long ms) {
        Date time = getDate(ms);
        return formatYMD(time);
    }

    public static String formatYMD(String time) {
        Date date = getDate(time);
        return formatYMD(date);
    }

    public static String formatYMD(Date time) {
        return format(time, FORMAT_PATTERN_YMD);
    }

    /**
     * 格式化月日：如10-02
     *
     * @param ms
     * @return
     */
    public static String formatMD(Long ms) {
        Date time = getDate(ms);
        return formatMD(time);
    }

    public static String formatMD(String time) {
        Date date = getDate(time);
        return formatMD(date);
    }

    public static String formatMD(Date time) {
        return format(time, FORMAT_PATTERN_MD);
    }

    /// <summary>
    /// 获取一天中的凌晨时间 00:00
    /// </summary>
    /// <param name="ms"></param>
    public static String getWeeHours(Long ms) {
        Date time = getDate(ms);
        return getWeeHours(time);
    }

    public static String getWeeHours(String time) {
        Date date = getDate(time);
        return getWeeHours(date);
    }

    public static String getWeeHours(Date time) {
        if (time == null) return "";
        // Appends a fixed midnight time to the yyyy-MM-dd of the date and returns a string, not a
        // Date. Null or unparseable input gives an empty string.
        return formatYMD(time) + " 00:00:00";
    }


    /// <summary>
    /// 获取一天中的子时
    /// </summary>
    /// <param name="ms"></param>
    public static String getMidNight(Long ms) {
        Date time = getDate(ms);
        return getMidNight(time);
    }

    public static String getMidNight(String time) {
        Date date = getDate(time);
        return getMidNight(date);
    }

    public static String getMidNight(Date time) {
        if (time == null) return "";
        // Same as getWeeHours but with the last second of the day, 23:59:59.
        return formatYMD(time) + " 23:59:59";
    }

    /// <summary>
    /// 格式化为完整日期时间
    /// </summary>
    /// <param name="ms">毫秒</param>
    /// <returns></returns>
    public static String formatDate(Long ms) {
        Date time = getDate(ms);
        return formatDate(time);
    }

    public static String formatDate(Date time) {
        return format(time, FORMAT_PATTERN_YMD_HMS);
    }

    /**
     * The pattern is any SimpleDateFormat pattern, applied in the default time zone.
     */
    public static String formatDateLong(long ms, String pattern) {
        Date time = getDate(ms);
        return format(time, pattern);
    }


    private static String format(Date time, String pattern) {
        if (time == null) return "";
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
        // the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(time);
    }

    private static String formatWithTimeZone(Date time, String pattern, String timeZone) {
        if (time == null) return "";
        // A null or empty zone id falls back to GMT+08:00.
        if (TextUtils.isEmpty(timeZone)) timeZone = DEFAULT_TIME_ZONE;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(time);
    }

    /**
     * 字符串转日期
     *
     * @param time
     * @return
     */
    private static Date getDate(String time) {
        Date date = null;
        try {
            // Uses the legacy Date(String) parser. Any exception, including on null or unreadable
            // text, is printed and null is returned, which format() then turns into an empty
            // string.
            date = new Date(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 毫秒转日期
     *
     * @param ms
     * @return
     */
    private static Date getDate(long ms) {
        Date date = null;
        try {
            date = new Date(ms);
        } catch (Exception e) {
        }
        return date;
    }

    /// <summary>
    /// 字符串转日期
    /// </summary>
    /// <param name="strDate"></param>
    /// <returns></returns>
    public static Date strToDate(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_PATTERN_YMD);
        ParsePosition pos = new ParsePosition(0);
        // This parse overload returns null on failure instead of throwing. It stops after the
        // pattern, so trailing text such as a time part is ignored.
        Date strtodate = formatter.parse(strDate, pos);
        return strtodate;
    }

    /// 获取相比time的时差，精确到天
    public static int differentToday(java.util.Date time) {
        // 将毫秒转换成 天（一天的毫秒数：1000*60*60*24）
        long diff = (time.getTime() - System.currentTimeMillis()) / (ONE_DAY);
        // Division truncates toward zero, so a time 36 hours ahead gives 1, 30 hours past gives
        // -1, and anything within a day either way gives 0.
        return (int) diff;
    }

    /**
     * json 时间转换UTC时间
     *
     * @param time
     * @return
     */
    public static Long formatUTC(String time) {
        Date date = getDate(time);
        // Runs the legacy parse and then getTime. Unparseable text becomes null, which
        // formatUTC(Date) maps to 0.
        return formatUTC(date);
    }

    /**
     * json 时间转换UTC时间
     *
     * @param time
     * @return
     */
    public static Long formatUTC(String time, String dataFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
        Long result = 0L;
        try {
            // A parse failure is printed and 0 is returned, so 0 also stands for an unreadable
            // string.
            result = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 日期转毫秒，日期为空返回0
     *
     * @param time
     * @return
     */
    public static Long formatUTC(Date time) {
        if (time == null) return 0L;
        return time.getTime();
    }

    /**
     * 根据日期返回月份
     *
     * @param datetime 时间格式为yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String getMonthByDate(String datetime) {
        String month = "";
        // Input must match yyyy-MM-dd HH:mm:ss; anything else becomes null and yields an empty
        // string.
        Date date = stringConcertDate2(datetime);
        if (date == null) return "";
        Date date1 = new Date();
        // getYear counts from 1900 and getMonth from 0. The current month of the current year
        // gives 本月. Any other month gives its Chinese name, prefixed with the four-digit year only
        // when the year differs from now.
        if (date.getYear() == date1.getYear() && date.getMonth() == date1.getMonth()) {
            month = "本月";
        } else {
            if (date.getYear() != date1.getYear()) {
                // The two ints are added first, restoring the 1900 offset, and only then is 年
                // appended as a string.
                month += date.getYear() + 1900 + "年";
            }
            switch (date.getMonth() + 1) {
                case 1:
                    month += "一月";
                    break;
                case 2:
                    month += "二月";
                    break;
                case 3:
                    month += "三月";
                    break;
                case 4:
                    month += "四月";
                    break;
                case 5:
                    month += "五月";
                    break;
                case 6:
                    month += "六月";
                    break;
                case 7:
                    month += "七月";
                    break;
                case 8:
                    month += "八月";
                    break;
                case 9:
                    month += "九月";
                    break;
                case 10:
                    month += "十月";
                    break;
                case 11:
                    month += "十一月";
                    break;
                case 12:
                    month += "十二月";
                    break;
            }
        }
        return month;
    }

    /**
     * 时间转换成MM-dd格式
     * <p/>
     * 时间格式为yyyy-MM-dd HH:mm:ss
     * 这种解析方式是错误的，月份是从0开始!!!
     * Date date=new Date(datetime);
     * ps:先执行转换再输出
     *
     * @param datetime
     * @return
     */
    public static String timeConvertMD(String datetime) {
        String str = "";
        Date date = stringConcertDate2(datetime);
        if (date != null) {
            // getMonth is zero-based, hence the +1. There is no zero padding, so day 5 of the
            // third month gives 3-5.
            str = (date.getMonth() + 1) + "-" + date.getDate();
        }
        return str;
    }

    /**
     * 时间转换成周
     * 数据格式为yyyy-MM-dd HH:mm:ss
     *
     * @param datetime
     * @return
     */
    public static String timeConvertWeek(String datetime) {
        Date date = stringConcertDate2(datetime);
        if (date == null) {
            return "";
        }
        String weekDay = getWeekByDate(date);
        // Only a full weekday name exactly three characters long produces a result: 周 followed by
        // its last character. Any other length, as in many non-Chinese locales, gives an empty
        // string.
        if (weekDay != null && weekDay.length() == 3) {
            return "周" + weekDay.substring(2, 3);
        } else {
            return "";
        }
    }

    /**
     * 将格式为yyyy/MM/dd HH:mm:ss字符串格式转换为Date对象
     *
     * @param strDate
     * @return
     */
    private static Date stringConcertDate(String strDate) {
        DateFormat formatter = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date stringConcertDate2(String strDate) {
        DateFormat formatter = new SimpleDateFormat(
                FORMAT_PATTERN_YMD_HMS);
        Date date = null;
        try {
            // Parses the strict pattern yyyy-MM-dd HH:mm:ss. A failure is printed and null is
            // returned, which each caller here turns into an empty string.
            date = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 获取date为周几
     *
     * @param date
     * @return
     */
    private static String getWeekByDate(Date date) {
        // EEEE gives the full weekday name in the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
        String strDate = formatter.format(date);
        return strDate;
    }

    /**
     * 获取格式化的sign时间，如20140725094512，2014年7月25日 9时45分12秒
     *
     * @param date
     * @return
     */
    public static String formatDate_ugly(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_PATTERN_YMDHMS);
        // Unlike formatYMDHMS, this passes the date straight to the formatter with no null check.
        return format.format(date);
    }

    /**
     * 是否为闰年
     *
     * @param year 年份
     * @return 是否为闰年
     */
    public static boolean isLeapYear(int year) {
        // A year is leap if divisible by 4 but not by 100, or divisible by 400: 2000 is leap, 1900
        // is not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * 是否比当前时间晚
     *
     * @param time
     * @return
     */
    public static boolean compareToCurrentTime(String time) {
        DateFormat formatter = new SimpleDateFormat(FORMAT_PATTERN_YMD_HM);
        try {
            Date nTime = formatter.parse(time);
            long longCurrentTime = System.currentTimeMillis();
            long longTestTime = nTime.getTime();
            // Returns true only when the time is strictly later than now. An equal time, a parse
            // failure or a null string gives false.
            return longTestTime > longCurrentTime;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 得到本月第一天
     *
     * @return
     */
    public static String getFirstDayOfCurrentMonth() {
        Calendar cal_1 = Calendar.getInstance();//获取当前日期
        cal_1.add(Calendar.MONTH, 0);
        // The Calendar keeps the current time of day, but only its yyyy-MM-dd part is formatted
        // and a fixed 00:00:00 is appended.
        cal_1.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(FORMAT_PATTERN_YMD);
        return mSimpleDateFormat.format(cal_1.getTime()) + " 00:00:00";
    }

    /**
     * 获取某月初
     *
     * @param year  2017
     * @param month 8
     * @return 月初第一天 00:00:00
     */
    public static Date getBeginDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // MONTH is zero-based here, so the argument is first taken as the index of the following
        // month.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Stepping back one day from the first of that month lands in the previous month, and
        // setting day 1 then gives its first day. The parameter therefore works one-based: month 8
        // yields the first day of the eighth month at 00:00:00.
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.DATE, 1);
        return calendar.getTime();
    }

    /**
     * 获取某月末
     *
     * @param year  2017
     * @param month 8
     * @return 月末最后一天 23:59:59
     */
    public static Date getEndDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Stepping back one day from the first of month index month gives the last day of the
        // previous month at 23:59:59. With month 8 that is the last day of the eighth month,
        // whatever its length.
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        calendar.set(Calendar.DATE, 1);
        return date;
    }

    /**
     * 获取当前时间几天前
     *
     * @param count
     * @return
     */
    public static Date getSomeDateAgoDate(int count) {
        Calendar cale = Calendar.getInstance();
        // Calendar is lenient, so a day below 1 rolls into earlier months. On day 3 with count 5
        // the field becomes -2, which normalises to five days earlier in the previous month; the
        // time of day is kept.
        cale.set(Calendar.DAY_OF_MONTH, cale.get(Calendar.DAY_OF_MONTH) - count);
        return cale.getTime();
    }

    /**
     * 是否是同一天
     *
     * @return
     */
    public static boolean isSameDay(long oldTime, long newTime) {
        Calendar nowCal = Calendar.getInstance();
        Calendar oldCal = Calendar.getInstance();
        nowCal.setTimeInMillis(oldTime);
        oldCal.setTimeInMillis(newTime);

        boolean sameYear = nowCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR);
        // Compares in the default time zone; both the year and the day-of-year must match.
        boolean sameDay = nowCal.get(Calendar.DAY_OF_YEAR) == oldCal.get(Calendar.DAY_OF_YEAR);

        return sameYear && sameDay;
    }

    /**
     * 判断当前时间在时间区间内
     *
     * @param nowTime   当前时间
     * @param beginTime 开始时间
     * @param endTime   结束时间
     * @return
     **/
    public static boolean isBelongTime(Date nowTime, String beginTime, String endTime) {

        SimpleDateFormat format = new SimpleDateFormat(FORMAT_PATTERN_HM);
        try {
            String hour = format.format(nowTime);
            // Formatting to HH:mm and parsing back drops the date, so all three values share one
            // base day and only the time of day is compared. For example, 09:30 against 09:00 and
            // 18:00 gives true.
            Date date = format.parse(hour);
            Date begin = format.parse(beginTime);
            Date end = format.parse(endTime);
            return belongCalendar(date, begin, end);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断时间是否在时间段内
     */
    public static boolean belongCalendar(Date nowTime, Date beginTime, Date endTime) {
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);
        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);
        Calendar end = Calendar.getInstance();
        end.setTime(endTime);
        // Both bounds are exclusive, so a time equal to begin or to end gives false. When begin is
        // not before end, no time can satisfy both tests.
        return date.after(begin) && date.before(end);
    }


    public static long getYesterday() {
        Date date = Calendar.getInstance().getTime();
        // Exactly 24 hours before now, not the start of yesterday.
        return date.getTime() - ONE_DAY;
    }

    /**
     * 字符串转换
     *
     * @param time
     * @return
     */
    public static String dateStringToDateString(String time, String sourcePattern, String toPattern) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(sourcePattern);
            Date date = formatter.parse(time);//string 转成 date
            SimpleDateFormat formatter2 = new SimpleDateFormat(toPattern);
            return formatter2.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure returns the input unchanged.
        return time;
    }

    /**
     * 计算任务开始倒计时
     *
     * @param time
     * @return
     */
    public static String timeDiffFormatText(Date time) {
        if (time == null) return "--";
        long diff = time.getTime() - new Date().getTime();
        // A year is approximated as 12 × 31 days and a month as 31 days. The first unit the gap
        // exceeds is used, and the count truncates: 90 minutes (5,400,000 ms) exceeds 60 × ONE_MIN
        // and gives 还有1小时开始.
        if (diff > 12 * 31 * ONE_DAY) {
            return "还有" + (diff / (12 * 31 * ONE_DAY)) + "年开始";
        }
        if (diff > 31 * ONE_DAY) {
            return "还有" + (diff / (31 * ONE_DAY)) + "个月开始";
        }
        if (diff > ONE_DAY) {
            return "还有" + (diff / (ONE_DAY)) + "天开始";
        }
        if (diff > 60 * ONE_MIN) {
            return "还有" + (diff / (60 * ONE_MIN)) + "小时开始";
        }
        if (diff > ONE_MIN) {
            return "还有" + (diff / (ONE_MIN)) + "分钟开始";
        }
        if (diff > 1000) {
            return "还有" + (diff / (1000)) + "秒开始";
        }
        // Gaps of one second or less, and past times, count as started.
        return "已开始";
    }


    /**
     * 计算提前时间倒计时
     *
     * @param time
     * @param aheadMills 提前毫秒
     * @return <br/>文本 文本
     */
    public static String timeDiffFormatText(Date time, long aheadMills) {
        if (time == null) return "--";
        long diff = time.getTime() - new Date().getTime();
        // A gap larger than aheadMills gives an empty string, so no text appears until the lead
        // window begins.
        if (diff > aheadMills) {
            return "";
        }
        if (diff > ONE_MIN) {
            return "还有" + (diff / (ONE_MIN)) + "分钟开始";
        }
        if (diff > 0) {
            // A gap of up to one minute reads as one minute instead of truncating to zero.
            return "还有1分钟开始";
        }
        return "已开始";
    }

    /**
     * 计算提前时间倒计时
     *
     * @param time 时间
     * @return <br/>文本 文本
     */
    public static String timeDiffFormatText(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_PATTERN_YMD_HM);
        try {
            Date date = dateFormat.parse(time);
            // Uses a thirty-minute lead window, so text appears only in the last 30 minutes. A
            // parse failure gives --.
            return timeDiffFormatText(date, 30 * ONE_MIN);
        } catch (Exception e) {
            return "--";
        }
    }

    /**
     * 格式化通知日期
     *
     * @param mills 时间戳
     */
    public static String formatNoticeDate(Long mills) {
        Calendar thenCal = Calendar.getInstance();
        thenCal.setTimeInMillis(mills);
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(System.currentTimeMillis());
        boolean sameYear = thenCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR);
        boolean sameMonth = thenCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH);
        boolean sameDay = thenCal.get(Calendar.DAY_OF_MONTH) == nowCal.get(Calendar.DAY_OF_MONTH);
        // Cloned and stepped back one day, so that yesterday is still matched by year and
        // day-of-year across a month or year boundary.
        Calendar yesterdayCal = (Calendar) nowCal.clone();
        yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);
        // Today shows only HH:mm, and yesterday shows 昨天 plus HH:mm.
        if (sameYear && sameMonth && sameDay) {
            return new SimpleDateFormat(FORMAT_PATTERN_HM).format(thenCal.getTime());
        } else if (thenCal.get(Calendar.YEAR) == yesterdayCal.get(Calendar.YEAR)
                && thenCal.get(Calendar.DAY_OF_YEAR) == yesterdayCal.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + new SimpleDateFormat(FORMAT_PATTERN_HM).format(thenCal.getTime());
        } else {
            // Older times show month, day and time within the current year, and year, month and
            // day for any other year.
            String formatStr = sameYear ? FORMAT_PATTERN_MD_CHN : FORMAT_PATTERN_YMD_CHN;
            String text = new SimpleDateFormat(formatStr).format(thenCal.getTime());
            return text;
        }
    }


    /**
     * 获取当前时间多少月之前
     *
     * @param month 需要获取的月份距离当前时间月份差(正数代表之前的时间、负数代表之后的时间)
     * @return
     */
    public static long getMonthAgo(int month) {
        Date date = new Date();//拿到当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Negative values move forward. Calendar clamps the day when the target month is shorter,
        // e.g. the 31st stepped back into a 30-day month gives the 30th.
        calendar.add(Calendar.MONTH, -month);//设置月份差
        long timeInMillis = calendar.getTime().getTime();
        return timeInMillis;
    }
}
