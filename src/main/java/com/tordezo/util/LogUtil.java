/*
 * Logging helpers that write each message to Logcat at one level and also enqueue it, tagged with
 * its level letter and tag, in the shared recentLogs queue; log, i, w and e are short names for
 * the debug, info, warn and error methods.
 */
package com.tordezo.util;

import android.util.Log;

/**
 * Tagged logging. The latest lines are kept in recentLogs for the crash report.
 */
public class LogUtil {
    public static final MyQueue<String> recentLogs = new MyQueue<String>();

    /**
     * Each queued entry reads level/tag: msg, e.g. "E/Net: timeout"; a null msg shows as the text
     * null, matching what String.valueOf hands to Logcat.
     */
    private static void keep(String level, String tag, String msg) {
        recentLogs.enqueue(level + "/" + tag + ": " + msg);
    }

    public static void trace(String tag, String msg) {
        keep("V", tag, msg);
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        keep("D", tag, msg);
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        keep("I", tag, msg);
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        keep("W", tag, msg);
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        keep("E", tag, msg);
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * log writes at debug level, not verbose.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
