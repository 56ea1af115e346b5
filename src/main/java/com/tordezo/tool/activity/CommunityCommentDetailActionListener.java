/*
 * Sends clicks on the comment detail screen's play-record control to the activity's
 * onPlayRecordClicked.
 */
package com.tordezo.tool.activity;

import android.view.View;

final class CommunityCommentDetailActionListener implements View.OnClickListener {
    private final CommunityCommentDetailActivity activity;
    
    private CommunityCommentDetailActionListener(CommunityCommentDetailActivity activity) {
        this.activity = activity;
    }
    
    public static View.OnClickListener create(CommunityCommentDetailActivity activity) {
        return new CommunityCommentDetailActionListener(activity);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on unchanged for the activity to handle.
        activity.onPlayRecordClicked(v);
    }
}
