/*
 * Logging wrappers that tag each message with the calling file and prefix it with the calling
 * method and line. isEnabled returns false, so every method shown returns without logging or
 * building a stack trace. When logging is on, each method first stores its caller in the shared
 * static fields, then builds the tag and text from them.
 */
package com.tordezo.util;

import android.util.Log;

/**
 * 有条件打log<br>
 */
public class AppLog {
	static String fileName;
	static String methodName;
	static int lineNumber;

	private AppLog() {

	}

	public static boolean isEnabled() {
		return false;
	}

	private static String format(String message) {
		return "[" + AppLog.methodName + ":" + AppLog.lineNumber + "]" + message;
	}

	private static void captureCaller(StackTraceElement[] elements) {
		 // Index 0 of a trace made inside error, info and the rest is that method itself, so index
		 // 1 is the code that called it.
		 AppLog.fileName = elements[1].getFileName();
		 AppLog.methodName = elements[1].getMethodName();
		 AppLog.lineNumber = elements[1].getLineNumber();
	}

	private static String tag() {
		return "abc360_log/" + AppLog.fileName;
	}

	public static void error(String message) {
		if (AppLog.isEnabled()) {
			AppLog.captureCaller(new Throwable().getStackTrace());
			Log.e(AppLog.tag(), AppLog.format(message));
		}
	}

	public static void info(String message) {
		if (AppLog.isEnabled()) {
			AppLog.captureCaller(new Throwable().getStackTrace());
			Log.i(AppLog.tag(), AppLog.format(message));
		}
	}

	public static void debug(String message) {
		if (AppLog.isEnabled()) {
			AppLog.captureCaller(new Throwable().getStackTrace());
			Log.d(AppLog.tag(), AppLog.format(message));
		}
	}

	public static void verbose(String message) {
		if (AppLog.isEnabled()) {
			AppLog.captureCaller(new Throwable().getStackTrace());
			Log.v(AppLog.tag(), AppLog.format(message));
		}
	}

	public static void warn(String message) {
		if (AppLog.isEnabled()) {
			AppLog.captureCaller(new Throwable().getStackTrace());
			Log.w(AppLog.tag(), AppLog.format(message));
		}
	}

	public static void wtf(String message) {
		if (AppLog.isEnabled()) {
			AppLog.captureCaller(new Throwable().getStackTrace());
			Log.wtf(AppLog.tag(), AppLog.format(message));
		}
	}
}
