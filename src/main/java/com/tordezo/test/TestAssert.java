/*
 * Provides a minimal assertion helper that logs the current call stack and then throws a
 * RuntimeException when a condition is false.
 */
package com.tordezo.test;

import android.util.Log;

import com.tordezo.util.LogUtil;

/** 简单的断言工具。 */
public class TestAssert {

    private static final String TAG = "UnitTest";

    public static void assertTrue(boolean condition) {
        if (!condition) {
            // A new Throwable captures the stack at this point, so the log records which caller's
            // assertion failed before the exception stops the run.
            LogUtil.log(TAG, "assert failed, stack:" + Log.getStackTraceString(new Throwable()));
            throw new RuntimeException("assert failed");
        }
    }

    public static void reset() {
    }
}
