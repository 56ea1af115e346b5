/*
 * Static helpers that turn second- or millisecond-based timestamps and "yyyy-MM-dd" strings into
 * display text, weekday indices, day offsets and 20-minute slot lists. Most string inputs are
 * seconds parsed through NumberParser and scaled by 1000. Some formatters are pinned to GMT+08:00
 * and others use the device default zone, so the same instant can show a different day depending
 * on the method. The day-offset path goes getDayOffset, getMillisDiffFromNow, toDayStartMillis,
 * formatDateFromSeconds, then parseDateToMillis, comparing GMT+08 midnights. Each method builds
 * its own formatter, so no formatter state is shared between calls.
 */
package com.tordezo.util;

import android.text.TextUtils;

import com.tordezo.tool.R;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 时间相关工具类
 */
public class DateUtil {

    /**
     * Returned by getDayOffset when the day is neither yesterday, today nor tomorrow.
     */
    public static final int OUT_OF_RANGE = -99;
    public static final int DAY_OFFSET_TODAY = 1;
    public static final int DAY_OFFSET_TOMORROW = 2;
    public static final int DAY_OFFSET_YESTERDAY = -1;
    /**
     * 86,400,000; the largest multiple used, 4 days or 345,600,000, still fits in int before being
     * added to a long timestamp.
     */
    public static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    private static final String TAG = "DateUtil";
    /**
     * Fixed offset with no daylight saving, so adding whole days in milliseconds always moves
     * exactly one calendar date in this zone.
     */
    private static final String TIME_ZONE_ID = "GMT+08:00";

    /**
     * 根据时间戳信息转换为 展示用时间格式
     *
     * @param time 时间戳
     * @return 格式化后的字符串
     */
    public static String formatTimeShow(String time) {
        // Seconds scaled to milliseconds before being handed to the NIM uikit formatter.
        long st = NumberParser.parseLongOrZero(time) * 1000;
        return TimeUtil.getTimeShowString(st, false);
    }

    /**
     * 根据unix时间戳转换date
     *
     * @param time unix时间戳
     * @return 格式化后的字符串
     */
    public static String formatDateFromSeconds(String time) {
        // Formatted in GMT+08 rather than the device zone, e.g. "0" gives epoch 08:00 there and so
        // "1970-01-01".
        long st = NumberParser.parseLongOrZero(time) * 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        return format.format(st);
    }

    public static String formatDate(long time, boolean isYearFirst) {
        // Input here is in seconds; zero or negative yields an empty string instead of a 1970
        // date.
        if (time <= 0) {
            return "";
        }
        // isYearFirst picks between year-first and day-first field order; both use GMT+08.
        String dateStr = isYearFirst ? "yyyy-MM-dd" : "dd-MM-yyyy";
        SimpleDateFormat format = new SimpleDateFormat(dateStr);
        format.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        return format.format(time * 1000);
    }


    /**
     * 时间戳转成本地日期格式 "yyyy-MM-dd"
     *
     * @param unixTimestamp 秒级时间戳
     * @return 格式化日期字符串
     */
    public static String formatDateLocal(String unixTimestamp) {
        // No zone is set, so the device default applies and the day can differ from
        // formatDateFromSeconds near midnight.
        long st = NumberParser.parseLongOrZero(unixTimestamp) * 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(st);
    }

    /**
     * 将时间戳转换成日期格式 "MM-dd"
     *
     * @param time 秒级时间戳
     * @return 日期格式化
     */
    public static String formatMonthDay(String time) {
        // Also formatted in the device default zone.
        long st = NumberParser.parseLongOrZero(time) * 1000;
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        return format.format(st);
    }


    /**
     * 解析日期格式 "yyyy-MM-dd"
     * 格式为0时0分0秒的毫秒时间[当前GMT+08]
     *
     * @param str 字符串
     * @return 解析后的时间
     */
    public static long parseDateToMillis(String str) {
        //设置时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Parsing in GMT+08 yields that zone's midnight, e.g. "1970-01-02" parses to 57,600,000
        // ms, which is 16:00 UTC on the 1st.
        sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        //获取时间
        Date date = null;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            // On a parse failure date stays null and the method returns 0.
            e.printStackTrace();
        }
        //毫秒时间
        long millis = 0;
        //转化成毫秒[取到0时整时的毫秒]
        if (null != date) {
            // The calendar round trip returns the same instant that parse produced; the zeroed
            // time of day comes from the date-only pattern.
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(date);
            millis = gc.getTimeInMillis();
        }
        return millis;
    }


    /**
     * 将毫秒时间戳转成为对应的星期的字符串 "EEEE"
     *
     * @param dayTimestamp 毫秒时间戳
     * @return 本地周一周日格式
     */
    public static String formatWeekdayName(String dayTimestamp) {
        // Unlike most methods here the value is already milliseconds and is not scaled; weekday
        // name uses device zone and locale.
        long dateStamp = NumberParser.parseLongOrZero(dayTimestamp);
        Date date = new Date(dateStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        return sdf.format(date);
    }


    /**
     * 根据毫秒时间戳获取当前周
     *
     * @param timeMillis 毫秒时间戳
     * @return 1:周一 2：周二...7：周日
     */
    public static int getWeekdayIndex(long timeMillis) {
        Date date = new Date(timeMillis);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        mCalendar.setTime(date);
        int dayIndex = 7;
        // Calendar numbers Sunday as 1 through Saturday as 7; this remaps to Monday 1 through
        // Sunday 7, e.g. Sunday 1 becomes 7 and Wednesday 4 becomes 3.
        if (mCalendar.get(Calendar.DAY_OF_WEEK) != 1) {
            dayIndex = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        }
        return dayIndex;
    }


    /**
     * 格式化日期为 "yyyy-MM-dd EEE HH:mm" 格式
     *
     * @param unixTimestamp 秒级时间戳
     * @return 本地2016-08-18 星期四 13:00
     */
    public static String formatDateWeekTime(String unixTimestamp) {
        String formatDate = "";
        try {
            // Appending "000" to the text scales seconds to milliseconds before parsing, so "1"
            // becomes 1000.
            long times = NumberParser.parseLongOrZero(unixTimestamp + "000");
            Date date = new Date(times);
            // No zone is set, so date, weekday and time follow the device default zone and locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd EEE HH:mm");
            formatDate = sdf.format(date);
        } catch (Exception e) {
            LogUtil.error(TAG, "getBizClassHistoryItemFormat  parseLong error:" + e.getMessage());
        }

        return formatDate;
    }


    /**
     * 查询指定日期是周几 一：周一 七：周日
     *
     * @param date "yyyy-MM-dd"格式日期
     * @return 对应的星期字符串资源id
     */

    public static int getWeekdayStringRes(String date) {
        //设置时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        try {
            // If parsing fails, the calendar keeps the current time, so today's weekday is
            // returned. The weekday is read in GMT+08, the same zone the date is parsed in.
            mCalendar.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Same Monday-first remap as getWeekdayIndex, so dayIndex is always 1..7 and one case
        // below always sets result.
        int dayIndex = 7;
        if (mCalendar.get(Calendar.DAY_OF_WEEK) != 1) {
            dayIndex = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        }

        //转R
        int result = 0;
        switch (dayIndex) {
            case 1:
                result = R.string.Monday;
                break;
            case 2:
                result = R.string.Tuesday;
                break;
            case 3:
                result = R.string.Wednesday;
                break;
            case 4:
                result = R.string.Thursday;
                break;
            case 5:
                result = R.string.Friday;
                break;
            case 6:
                result = R.string.Saturday;
                break;
            case 7:
                result = R.string.Sunday;
                break;
        }
        return result;
    }

    /**
     * 获取当前时间[结果格式：yyyy-MM-dd EE]
     *
     * @return 当前时间
     */
    public static String getTodayWithWeekday() {
        Long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd EE");
        // "EE" gives the locale's short weekday name, computed for the current instant in GMT+08.
        sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        return sdf.format(timestamp);
    }

    /**
     * 格式化日期 [结果格式：yyyy-MM-dd EE]
     *
     * @param recentTime 时间戳
     * @return 当前时间
     */
    public static String formatDateWeek(long recentTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd EE");
        sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        // recentTime is taken as milliseconds since the formatter treats a Number argument as
        // epoch millis.
        return sdf.format(recentTime);
    }


    /**
     * 获取当前日期时间
     *
     * @return 当前时间 yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String getCurrentDateTime() {
        Long timestamp = System.currentTimeMillis();
        // Millisecond precision in GMT+08, for example for log-style stamps.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        return sdf.format(timestamp);
    }

    /**
     * 获取当前日期时间
     * 默认格式 HH:mm
     *
     * @return 当前时间 HH:mm
     */
    public static String getCurrentTime() {
        Long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        return sdf.format(timestamp);
    }

    /**
     * 获取time的时间，毫秒值转成当前天的时分[HH:mm]
     *
     * @param time unix时间戳
     * @return 格式化后的当前天的时分[HH:mm]
     */
    public static String formatTimeOfDay(String time) {
        // Seconds scaled to milliseconds and shown as GMT+08 hours and minutes, e.g. "0" gives
        // "08:00".
        Long timestamp = NumberParser.parseLongOrZero(time) * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        return sdf.format(timestamp);
    }


    /**
     * 获取距离当前时间的几天后的该时分对应的字符串时间（格式自定义）
     *
     * @param dateFmt 日期格式化字符串
     * @return 自定义格式化的日期数组[4/5]
     */
    public static String[] getNextDaysFormatted(String dateFmt) {
        Long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFmt);
        sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        // Unpadded "H" and "m" patterns keep leading zeros out, so Integer.decode never sees a
        // value like "08", which it would read as octal.
        SimpleDateFormat fmh = new SimpleDateFormat("H");
        fmh.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        SimpleDateFormat fmm = new SimpleDateFormat("m");
        fmm.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        int hour = Integer.decode(fmh.format(timestamp));
        int minute = Integer.decode(fmm.format(timestamp));

        String[] dayList;
        // From 22:10 GMT+08 onward five days are returned, otherwise four; e.g. 22:09 gives 4
        // entries, 22:10 and 23:05 give 5. Each entry is today plus n whole days in the caller's
        // pattern.
        if (hour > 22) {
            //返回5天
            dayList = new String[]{sdf.format(timestamp), sdf.format(timestamp + MILLIS_PER_DAY), sdf.format(timestamp + 2 * MILLIS_PER_DAY)
                    , sdf.format(timestamp + 3 * MILLIS_PER_DAY), sdf.format(timestamp + 4 * MILLIS_PER_DAY)};
        } else if (hour == 22 && minute >= 10) {
            //返回5天
            dayList = new String[]{sdf.format(timestamp), sdf.format(timestamp + MILLIS_PER_DAY), sdf.format(timestamp + 2 * MILLIS_PER_DAY)
                    , sdf.format(timestamp + 3 * MILLIS_PER_DAY), sdf.format(timestamp + 4 * MILLIS_PER_DAY)};
        } else {
            //返回4天
            dayList = new String[]{sdf.format(timestamp), sdf.format(timestamp + MILLIS_PER_DAY), sdf.format(timestamp + 2 * MILLIS_PER_DAY)
                    , sdf.format(timestamp + 3 * MILLIS_PER_DAY)};
        }
        return dayList;
    }


    /**
     * 获取指定日期，某时间段的描述
     *
     * @param dateTime 日期，格式形如 "yyyy-MM-dd HH:mm"
     * @param timeSlot 时间段
     * @param compact  true：使用timeSlot；false：使用日期中的时间部分
     * @return 格式化好的日期描述
     */
    public static String formatDateSlot(String dateTime, String timeSlot, boolean compact) {
        // Either input empty yields an empty string before any splitting happens.
        if (TextUtils.isEmpty(dateTime) || TextUtils.isEmpty(timeSlot)) {
            return "";
        }
        String showDateSlot = "";
        // dateTime must contain a space-separated time part, since fields[1] is read even when
        // compact replaces it.
        String[] fields = dateTime.split(" ");
        String date = fields[0];
        String tmpSlot = fields[1];
        //month
        String month = date.split("-")[1];
        String day = date.split("-")[2];

        if (compact) {
            tmpSlot = timeSlot;
        }

        // Only the first of a month carries the month, e.g. "2016-08-01 09:00" with compact false
        // gives "08/01\n09:00", while "2016-08-18" with slot "09:00-09:20" and compact true gives
        // "18\n09:00-09:20".
        if ("01".equals(day)) {
            //每个月1号 月份要显示
            showDateSlot = month + "/" + day + "\n" + tmpSlot;
        } else {
            //其余直接日期数字
            showDateSlot = day + "\n" + tmpSlot;
        }
        return showDateSlot;
    }

    /**
     * 时间段描述
     *
     * @return 06:00到23:40，每20分钟一个时间段
     */
    public static String[] getTimeSlots() {
        StringBuilder sb = new StringBuilder();
        //6点到9点，每20分钟一个时间段
        String[] timeTab = new String[]{":00", ":20", ":40"};
        // Hours 6 to 9 get a leading "0" to stay two digits; together with hours 10 to 23 this
        // yields 54 slots from "06:00" to "23:40".
        for (int i = 6; i < 10; i++) {
            for (int j = 0; j < timeTab.length; j++) {
                sb.append("0" + i + timeTab[j]);
                sb.append(",");
            }
        }
        //10点到23点，每20分钟一个时间段
        for (int i = 10; i < 24; i++) {
            for (int j = 0; j < timeTab.length; j++) {
                sb.append(i + timeTab[j]);
                sb.append(",");
            }
        }
        String source = sb.toString();
        // Drops the final comma so the split yields only slot strings.
        source = source.substring(0, source.length() - 1);
        return source.split(",");
    }

    /**
     * 将日期中的yyyy-MM-dd格式中的破折号去掉，输出yyyyMMdd格式
     *
     * @param date yyyy-MM-dd格式日期
     * @return yyyyMMdd格式日期
     */
    public static String removeDateSeparators(String date){
        // Anything after the first space is ignored, so "2016-08-18 09:00" gives "20160818".
        String[] strings = date.split(" ")[0].split("-");
        return strings[0] + strings[1] + strings[2];
    }

    /**
     * 将格式形如09:00-09:20格式进行一层拆分，输出[09,00]
     *
     * @param time 待拆分时间，格式形如09:00-09:20
     * @return 拆分后时间，[09,00]
     */
    public static String[] splitTime(String time){
        // Only the start of the range is split, e.g. "09:00-09:20" gives ["09", "00"].
        return time.split("-")[0].split(":");
    }

    /**
     * 获得 round 后的当前时间（取当前小时，并且每 20 分钟取整）
     * 15:05 -> 15:00
     * 15:30 -> 15:20
     * @return round后的当前时间
     */
    public static String getRoundedCurrentTime() {
        // Current time in GMT+08 as "HH:mm", so the hour part is already two digits.
        String time = DateUtil.getCurrentTime();
        String [] times = time.split(":");
        // 分钟部分需要每 20 分钟向下取整为 0，20，40
        int minute = NumberParser.parseIntOrMinusOne(times[1]);
        // Minutes floor to the 20-minute grid: 15:05 gives 0, 15:30 gives 20, 15:45 gives 40.
        if (minute >= 0 && minute < 20 ){
            minute = 0;
        } else if (minute >= 20 && minute < 40) {
            minute = 20;
        } else {
            minute = 40;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(times[0]).append(":").append(minute);
        // 分钟为 0 时单独拼接
        if (minute == 0) {
            // An int 0 would print as "15:0", so the string is rebuilt with ":00"; 20 and 40 are
            // already two digits.
            sb.setLength(0);
            sb.append(times[0]).append(":00");
        }
        return sb.toString();
    }

    /**
     * 小时数转毫秒数
     *
     * @param hours 小时数
     * @return 等价毫秒数
     */
    public static long hoursToMillis(long hours) {
        // Long literals keep the product in long arithmetic, e.g. 2 hours gives 7,200,000.
        return hours * 60L * 60L * 1000L;
    }




    /**
     * 某两个时间戳是否同一天
     *
     * @param dateMillis1 时间戳1
     * @param dateMillis2 时间戳2
     * @return true 同一天; false 非同一天
     */
    public static boolean isSameDayMillis(long dateMillis1, long dateMillis2) {
        // Zero or negative millis on either side count as not the same day.
        if (dateMillis1 > 0 && dateMillis2 > 0) {
            Date date1 = new Date(dateMillis1);
            Date date2 = new Date(dateMillis2);
            return isSameDay(date1, date2);
        }
        return false;
    }

    /**
     * 某两个日期是否同一天
     *
     * @param date1 日期1
     * @param date2 日期2
     * @return true 同一天; false 非同一天
     */
    public static boolean isSameDay(Date date1, Date date2) {
        // Comparison uses device default zone dates, unlike getDayOffset, which compares GMT+08
        // days.
        String dateStr1 = formatDate(date1);
        String dateStr2 = formatDate(date2);
        return !TextUtils.isEmpty(dateStr1) && !TextUtils.isEmpty(dateStr2) && dateStr1.equals(dateStr2);
    }

    /**
     * 获取日期的 日期部分
     *
     * @param date 日期-时间
     * @return 日期部分字符串 "yyyy-MM-dd"
     */
    public static String formatDate(Date date) {
        // Overload of the seconds-based formatDate; this one formats in the device default zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 判断秒级时间戳所在日期相对今天的偏移
     *
     * @param unixTimestamp 秒级别时间戳
     * @return 今天、明天、昨天对应的常量，其余为OUT_OF_RANGE
     */
    public static int getDayOffset(String unixTimestamp) {
        int offset = OUT_OF_RANGE;
        long flutterMillis = getMillisDiffFromNow(unixTimestamp);
        // The difference is between two GMT+08 midnights, so it is a whole number of days: 0 is
        // today, 86,400,000 tomorrow, -86,400,000 yesterday, and any other value stays
        // OUT_OF_RANGE.
        if (flutterMillis >= 0 && flutterMillis < MILLIS_PER_DAY) {
            offset = DAY_OFFSET_TODAY;
        } else if (flutterMillis >= MILLIS_PER_DAY && flutterMillis < 2 * MILLIS_PER_DAY) {
            offset = DAY_OFFSET_TOMORROW;
        } else if (flutterMillis >= -MILLIS_PER_DAY && flutterMillis < 0) {
            offset = DAY_OFFSET_YESTERDAY;
        }
        return offset;
    }

    /**
     * 获取 参数 - 当前时间 的时间间隔（单位：毫秒）
     *
     * @param unixTimestamp 秒级别时间戳
     * @return 正数：未来; 负数：过去
     */
    private static long getMillisDiffFromNow(String unixTimestamp) {
        // Current time is truncated to seconds so both sides go through the same seconds-string
        // path.
        String currentTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return toDayStartMillis(unixTimestamp) - toDayStartMillis(currentTimestamp);
    }

    /**
     * 获取一天开始时的毫秒时间[即时分秒毫秒都置0]
     *
     * @param unixTimestamp 秒级别时间戳
     * @return 毫秒时间戳
     */
    private static long toDayStartMillis(String unixTimestamp) {
        // Round trip through a GMT+08 date string drops the time of day, leaving that day's
        // midnight in milliseconds.
        String todayStart = formatDateFromSeconds(unixTimestamp);
        return parseDateToMillis(todayStart);
    }

    /**
     * 根据给定的date, 获取时间字符串
     * 格式: yyyy-MM-dd HH:mm:ss
     *
     * @param date 时间
     * @return 字符串
     */
    public static String formatDateTime(Date date) {
        // Device default zone, without milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }


    /**
     * 将时间戳-毫秒，按照格式化字符串，格式化成对应的日期
     *
     * @param unixTimestamp 时间戳-毫秒
     * @param fmtStr        格式化字符串
     * @return 格式化后的字符串
     */
    public static String formatTimestamp(long unixTimestamp, String fmtStr) {
        String timeString = "";
        try {
            SimpleDateFormat simpledateformat = new SimpleDateFormat(fmtStr);
            // The value is treated as milliseconds; an invalid pattern throws
            // IllegalArgumentException from the constructor, which is logged, and "" is returned.
            timeString = simpledateformat.format(unixTimestamp);
        } catch (IllegalArgumentException e) {
            LogUtil.error(TAG, "getDateString failed." + "e:" + e +
                    ", unixTimestamp:" + unixTimestamp + ", fmtStr:" + fmtStr);
        }
        return timeString;
    }


    /**
     * 返回具体时间 格式为：yyyy-MM-dd HH:mm:ss.SSS
     *
     * @param date 传进来的时间值
     * @return 格式化后的时间值
     */
    public static String formatDateTimeMillis(Date date) {
        // Same as formatDateTime plus milliseconds, also in the device default zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    }
}
