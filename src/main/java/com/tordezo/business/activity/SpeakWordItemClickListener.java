package com.tordezo.business.activity;

import android.view.View;

import com.tordezo.business.adapter.SpeakWordAdapter;

/**
 * Two values reach onWordItemClick: first the offset fixed at creation, then the position the
 * adapter reports for this click. Their order must be kept.
 */
final class SpeakWordItemClickListener implements SpeakWordAdapter.OnItemClickListener {
    private final BizSpeakWordActivity activity;
    private final int offset;

    private SpeakWordItemClickListener(BizSpeakWordActivity activity, int offset) {

        this.activity = activity;
        this.offset = offset;
    }

    public static SpeakWordAdapter.OnItemClickListener create(BizSpeakWordActivity activity, int offset) {
        return new SpeakWordItemClickListener(activity, offset);
    }

    private static SpeakWordAdapter.OnItemClickListener createInstance(BizSpeakWordActivity activity, int offset) {
        return new SpeakWordItemClickListener(activity, offset);
    }

    @Override
    public void onItemClick(View v, int position) {
        activity.onWordItemClick(this.offset, v, position);
    }
}
