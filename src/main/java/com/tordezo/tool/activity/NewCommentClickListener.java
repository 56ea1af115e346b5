/*
 * Sends clicks on the new comment screen's image view to the activity's openImageViewer.
 */
package com.tordezo.tool.activity;

import android.view.View;

final class NewCommentClickListener implements View.OnClickListener {
    private final NewCommentActivity activity;
    
    private NewCommentClickListener(NewCommentActivity activity) {
        this.activity = activity;
    }
    
    public static View.OnClickListener create(NewCommentActivity activity) {
        return new NewCommentClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on unchanged, and this listener keeps no state.
        activity.openImageViewer(v);
    }
}
