package com.tordezo.business.activity;

import android.view.View;

import com.tordezo.business.adapter.SpeakWordAdapter;

/**
 * Two positions reach onWordItemClick: first the one fixed at creation, then the one the adapter
 * reports for this click. Their order must be kept.
 */
final class SpeakWordItemClickListener implements SpeakWordAdapter.OnItemClickListener {
    private final BizSpeakWordActivity activity;
    private final int position;

    private SpeakWordItemClickListener(BizSpeakWordActivity activity, int position) {

        this.activity = activity;
        this.position = position;
    }

    public static SpeakWordAdapter.OnItemClickListener create(BizSpeakWordActivity activity, int position) {
        return new SpeakWordItemClickListener(activity, position);
    }

    private static SpeakWordAdapter.OnItemClickListener createInstance(BizSpeakWordActivity activity, int position) {
        return new SpeakWordItemClickListener(activity, position);
    }

    @Override
    public void onItemClick(View v, int position) {
        activity.onWordItemClick(this.position, v, position);
    }
}
