// Stand-in for the NetEase NIM UIKit's TimeUtil: a time (milliseconds) as a list shows it: the clock
// time for today, else the date with the clock time (abbreviate: the date alone), the year only when
// it is not this year.
package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public static String getTimeShowString(long millis, boolean abbreviate) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Date date = then.getTime();
        String clock = new SimpleDateFormat("HH:mm").format(date);
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return clock;
        }
        String day = new SimpleDateFormat(sameYear ? "MM-dd" : "yyyy-MM-dd").format(date);
        return abbreviate ? day : day + " " + clock;
    }
}
