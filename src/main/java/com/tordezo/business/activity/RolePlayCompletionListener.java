/*
 * MediaPlayer completion callback that passes the finished player to the activity's
 * stopStartRecordSound. Each instance stays tied to the activity given to create.
 */
package com.tordezo.business.activity;

import android.media.MediaPlayer;

final class RolePlayCompletionListener implements MediaPlayer.OnCompletionListener {
    private final BizRolePlayActivity activity;

    private RolePlayCompletionListener(BizRolePlayActivity activity) {

        this.activity = activity;
    }

    public static MediaPlayer.OnCompletionListener create(BizRolePlayActivity activity) {
        return new RolePlayCompletionListener(activity);
    }

    private static MediaPlayer.OnCompletionListener createInstance(BizRolePlayActivity activity) {
        return new RolePlayCompletionListener(activity);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.stopStartRecordSound(mp);
    }
}
