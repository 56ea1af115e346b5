/*
 * Captures a ProgressBar and a progress value and, when run, passes both to the static
 * BizDubListAdapter.advanceProgress. The value used is the one fixed at creation, not one read
 * later.
 */
package com.tordezo.business.adapter;

import android.widget.ProgressBar;

final class DubProgressSetRunnable implements Runnable {
    private final ProgressBar progressBar;
    private final long progress;

    private DubProgressSetRunnable(ProgressBar progressBar, long progress) {
        this.progressBar = progressBar;
        this.progress = progress;
    }

    public static Runnable create(ProgressBar progressBar, long progress) {
        return new DubProgressSetRunnable(progressBar, progress);
    }

    private static Runnable createInstance(ProgressBar progressBar, long progress) {
        return new DubProgressSetRunnable(progressBar, progress);
    }

    @Override
    public void run() {
        BizDubListAdapter.advanceProgress(this.progressBar, this.progress);
    }
}
