/*
 * Sends clicks on the comment list screen's retry control to the activity's onRetryClick.
 */
package com.tordezo.tool.activity;

import android.view.View;

final class CommunityCommentListClickListener implements View.OnClickListener {
    private final CommunityCommentListActivity activity;
    
    private CommunityCommentListClickListener(CommunityCommentListActivity activity) {
        this.activity = activity;
    }
    
    public static View.OnClickListener create(CommunityCommentListActivity activity) {
        return new CommunityCommentListClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on, and the activity does any reloading itself.
        activity.onRetryClick(v);
    }
}
