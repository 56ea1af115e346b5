/*
 * MediaPlayer completion callback that calls the activity's startRecording with the finished
 * player as its argument, once playback ends.
 */
package com.tordezo.business.activity;

import android.media.MediaPlayer;

final class SpeakWordPlaybackListener implements MediaPlayer.OnCompletionListener {
    private final BizSpeakWordActivity activity;

    private SpeakWordPlaybackListener(BizSpeakWordActivity activity) {

        this.activity = activity;
    }

    public static MediaPlayer.OnCompletionListener create(BizSpeakWordActivity activity) {
        return new SpeakWordPlaybackListener(activity);
    }

    private static MediaPlayer.OnCompletionListener createInstance(BizSpeakWordActivity activity) {
        return new SpeakWordPlaybackListener(activity);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.startRecording(mp);
    }
}
