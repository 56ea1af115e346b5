/*
 * Sends clicks on the view it is attached to on the new comment screen to the activity's
 * removeImage.
 */
package com.tordezo.tool.activity;

import android.view.View;

final class NewCommentSubmitListener implements View.OnClickListener {
    private final NewCommentActivity activity;
    
    private NewCommentSubmitListener(NewCommentActivity activity) {
        this.activity = activity;
    }
    
    public static View.OnClickListener create(NewCommentActivity activity) {
        return new NewCommentSubmitListener(activity);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on, and the activity decides which image to remove.
        activity.removeImage(v);
    }
}
