package com.tordezo.business.adapter;

import android.widget.ProgressBar;

import com.tordezo.http.entity.biz.BizDubEntity;

/**
 * Calls adapter.updateRecordingProgress with values fixed at creation. startTime and duration
 * never change, so a re-posted instance reports against the same start and length each time it
 * runs.
 */
final class DubProgressUpdateRunnable implements Runnable {
    private final BizDubListAdapter adapter;
    private final BizDubListAdapter.ItemViewHolder holder;
    private final int index;
    private final BizDubEntity.SubTitle subTitle;
    private final ProgressBar progressBar;
    private final long startTime;
    private final long duration;

    private DubProgressUpdateRunnable(BizDubListAdapter adapter, BizDubListAdapter.ItemViewHolder holder, int index, BizDubEntity.SubTitle subTitle, ProgressBar progressBar, long startTime, long duration) {
        this.adapter = adapter;
        this.holder = holder;
        this.index = index;
        this.subTitle = subTitle;
        this.progressBar = progressBar;
        this.startTime = startTime;
        this.duration = duration;
    }

    /**
     * Returns a new runnable per call. Keep the returned reference if it has to be removed from
     * the queue it was posted to.
     */
    public static Runnable create(BizDubListAdapter adapter, BizDubListAdapter.ItemViewHolder holder, int index, BizDubEntity.SubTitle subTitle, ProgressBar progressBar, long startTime, long duration) {
        return new DubProgressUpdateRunnable(adapter, holder, index, subTitle, progressBar, startTime, duration);
    }

    private static Runnable createInstance(BizDubListAdapter adapter, BizDubListAdapter.ItemViewHolder holder, int index, BizDubEntity.SubTitle subTitle, ProgressBar progressBar, long startTime, long duration) {
        return new DubProgressUpdateRunnable(adapter, holder, index, subTitle, progressBar, startTime, duration);
    }

    @Override
    public void run() {
        this.adapter.updateRecordingProgress(this.holder, this.index, this.subTitle, this.progressBar, this.startTime, this.duration);
    }
}
