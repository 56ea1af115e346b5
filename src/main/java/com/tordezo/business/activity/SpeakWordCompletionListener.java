/*
 * MediaPlayer completion callback that passes the finished player to the activity's
 * onStartSoundDone. Each instance stays tied to the activity given to create.
 */
package com.tordezo.business.activity;

import android.media.MediaPlayer;

final class SpeakWordCompletionListener implements MediaPlayer.OnCompletionListener {
    private final BizSpeakWordActivity activity;

    private SpeakWordCompletionListener(BizSpeakWordActivity activity) {

        this.activity = activity;
    }

    public static MediaPlayer.OnCompletionListener create(BizSpeakWordActivity activity) {
        return new SpeakWordCompletionListener(activity);
    }

    private static MediaPlayer.OnCompletionListener createInstance(BizSpeakWordActivity activity) {
        return new SpeakWordCompletionListener(activity);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.onStartSoundDone(mp);
    }
}
