/*
 * Click listener that passes the clicked view to the activity's onRetryClick; create binds it to
 * one BizSpeakWordActivity.
 */
package com.tordezo.business.activity;

import android.view.View;

final class SpeakWordClickListener implements View.OnClickListener {
    private final BizSpeakWordActivity activity;

    private SpeakWordClickListener(BizSpeakWordActivity activity) {

        this.activity = activity;
    }

    public static View.OnClickListener create(BizSpeakWordActivity activity) {
        return new SpeakWordClickListener(activity);
    }

    private static View.OnClickListener createInstance(BizSpeakWordActivity activity) {
        return new SpeakWordClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onRetryClick(v);
    }
}
