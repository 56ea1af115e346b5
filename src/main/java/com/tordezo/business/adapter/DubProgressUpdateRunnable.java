/*
 * Bundles the adapter, row holder, subtitle index and subtitle, progress bar, tick length and
 * start time, and passes all of them to adapter.updateRecordingProgress on each run. Instances
 * come from the static create because the constructor is private.
 */
package com.tordezo.business.adapter;

import android.widget.ProgressBar;

import com.tordezo.http.entity.biz.BizDubEntity;

/**
 * Calls adapter.updateRecordingProgress with values fixed at creation. interval and
 * runningStartTime never change, so a re-posted instance reports against the same tick length and
 * start each time it runs.
 */
final class DubProgressUpdateRunnable implements Runnable {
    private final BizDubListAdapter adapter;
    private final BizDubListAdapter.ItemViewHolder holder;
    private final int index;
    private final BizDubEntity.SubTitle subTitle;
    private final ProgressBar progressBar;
    private final long interval;
    private final long runningStartTime;

    private DubProgressUpdateRunnable(BizDubListAdapter adapter, BizDubListAdapter.ItemViewHolder holder, int index, BizDubEntity.SubTitle subTitle, ProgressBar progressBar, long interval, long runningStartTime) {
        this.adapter = adapter;
        this.holder = holder;
        this.index = index;
        this.subTitle = subTitle;
        this.progressBar = progressBar;
        this.interval = interval;
        this.runningStartTime = runningStartTime;
    }

    public static Runnable create(BizDubListAdapter adapter, BizDubListAdapter.ItemViewHolder holder, int index, BizDubEntity.SubTitle subTitle, ProgressBar progressBar, long interval, long runningStartTime) {
        return new DubProgressUpdateRunnable(adapter, holder, index, subTitle, progressBar, interval, runningStartTime);
    }

    private static Runnable createInstance(BizDubListAdapter adapter, BizDubListAdapter.ItemViewHolder holder, int index, BizDubEntity.SubTitle subTitle, ProgressBar progressBar, long interval, long runningStartTime) {
        return new DubProgressUpdateRunnable(adapter, holder, index, subTitle, progressBar, interval, runningStartTime);
    }

    @Override
    public void run() {
        // Holds references to the holder and the progress bar, so a run after the row is rebound
        // still targets those same objects.
        this.adapter.updateRecordingProgress(this.holder, this.index, this.subTitle, this.progressBar, this.interval, this.runningStartTime);
    }
}
