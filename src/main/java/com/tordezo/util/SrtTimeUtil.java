/*
 * Converts SRT subtitle times of the form "HH:mm:ss,SSS" into Date objects or millisecond counts.
 * parseTime checks that exactly three digits follow the comma and then uses SimpleDateFormat.
 * parseSrtMillis adds up the fields directly. Failures come back as null or -1, not as exceptions.
 */
package com.tordezo.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SrtTimeUtil {

    private static final String SRT_TIME_TAG = "VideoSrtUtil";

    /**
     * Returns null both when the text fails the comma check and when SimpleDateFormat rejects it.
     */
    public static Date parseTime(String timeStr) {

        if (!isValidTimeStr(timeStr)) {
            LogUtil.error(SRT_TIME_TAG, "timeStr:" + timeStr + " is not valid");
            return null;
        }

        // SimpleDateFormat reads the time as a moment on the epoch day in the default time zone,
        // so the result's getTime() includes the zone offset and is not a plain duration.
        DateFormat timeDateFormat = new SimpleDateFormat("HH:mm:ss,SSS");
        try {
            return timeDateFormat.parse(timeStr);
        } catch (ParseException e) {
            LogUtil.error(SRT_TIME_TAG, "ParseException:wrong timeStr:" + timeStr);
        }

        return null;
    }

    public static long parseTimeMillis(String timeStr) {
        Date time = parseTime(timeStr);
        if (time == null) {
            return -1;
        }
        return time.getTime();
    }

    /**
     * The zone offset is the same for both times and cancels in the subtraction: "00:00:01,000" to
     * "00:00:03,500" gives 2500. An unparsable side adds -1 into the subtraction.
     */
    public static long getDurationMillis(String startTime, String endTime) {
        long startTimeMillis = parseTimeMillis(startTime);
        long endTimeMillis = parseTimeMillis(endTime);
        return endTimeMillis - startTimeMillis;
    }

    /**
     * Uses the Calendar only to read the date's epoch milliseconds back, which is the same value
     * as date.getTime().
     */
    public static long toMillis(Date date) {
        if (date == null) {
            return -1;
        }

        Calendar calendar = Calendar.getInstance();
        if (calendar == null) {
            return -1;
        }
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    /**
     * 解析srt格式的时间戳为毫秒时间戳
     *
     * @return 毫秒时间戳，如果格式不对，返回-1
     */
    public static long parseSrtMillis(String srtTimeStamp) {
        // Counts hours, minutes, seconds and milliseconds. For "00:01:02,345": 1*60000 + 2*1000 + 345 =
        // 62345.
        long res = -1;
        // Needs exactly three colon-separated parts and then exactly two comma-separated parts in
        // the last one; any other shape returns -1. A non-numeric field becomes -1 from
        // NumberParser and is added into the sum as -1.
        String[] arr = srtTimeStamp.split(":");
        if (arr.length == 3) {
            int hours = NumberParser.parseIntOrMinusOne(arr[0]);
            // 分钟
            int minutes = NumberParser.parseIntOrMinusOne(arr[1]);
            LogUtil.info(SRT_TIME_TAG, "minutes:" + minutes);

            String secAndMSec = arr[2];
            String[] arr2 = secAndMSec.split(",");
            if (arr2.length == 2) {

                // 秒
                int seconds = NumberParser.parseIntOrMinusOne(arr2[0]);
                // 毫秒
                int mSeconds = NumberParser.parseIntOrMinusOne(arr2[1]);

                LogUtil.info(SRT_TIME_TAG, "secAndMSec:" + secAndMSec + ", seconds:" + seconds + ", msecs:" + mSeconds);
                // The 1000L makes the hour term a long. The minute and second terms are int
                // products, which still fit for values up to a few million.
                res = hours * 60 * 60 * 1000L + minutes * 60 * 1000 + seconds * 1000 + mSeconds;
            }
        }
        return res;
    }

    /**
     * Trims first, then needs a comma followed by exactly three characters: "00:00:01,500" passes,
     * "00:00:01,50" fails. The characters are not checked for digits, and a null argument throws
     * at trim.
     */
    private static boolean isValidTimeStr(String timeStr) {
        timeStr = timeStr.trim();
        if (TextUtils.isEmpty(timeStr)) {
            return false;
        }

        int commaIndex = timeStr.indexOf(",");
        if (commaIndex < 0 || commaIndex + 1 >= timeStr.length()) {
            return false;
        }
        String mSecondStr = timeStr.substring(commaIndex + 1);
        if (TextUtils.isEmpty(mSecondStr) || mSecondStr.length() != 3) {
            return false;
        }
        return true;
    }
}
