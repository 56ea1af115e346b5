/*
 * Captures a ProgressBar and, when run, passes it to the static
 * BizDubListAdapter.setProgressToMax. Instances come from create.
 */
package com.tordezo.business.adapter;

import android.widget.ProgressBar;

final class DubProgressHideRunnable implements Runnable {
    private final ProgressBar progressBar;

    private DubProgressHideRunnable(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public static Runnable create(ProgressBar progressBar) {
        return new DubProgressHideRunnable(progressBar);
    }

    private static Runnable createInstance(ProgressBar progressBar) {
        return new DubProgressHideRunnable(progressBar);
    }

    @Override
    public void run() {
        BizDubListAdapter.setProgressToMax(this.progressBar);
    }
}
