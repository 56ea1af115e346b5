/*
 * Posts one delayed Runnable on a Handler bound to the creating thread's Looper and lets it be
 * cancelled. Only the last posted runnable is remembered, so cancel removes that one.
 */
package com.tordezo.util;

import android.os.Handler;

public class HandlerTimer {
    private final static String TAG = "HandlerTimerUtil";

    private Handler handler = new Handler();
    private Runnable pendingTask;

    public void postDelayed(Runnable runnable, long delayMillis) {
        pendingTask = runnable;
        handler.postDelayed(pendingTask, delayMillis);
    }

    public void cancel() {
        if (pendingTask == null) {
            LogUtil.warn(TAG, "runnable is null");
        } else {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
    }



}
