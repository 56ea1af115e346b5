/*
 * Sends a click on an image view to an ImageClickListener, together with the image path fixed when
 * the listener was created, so each image gets its own instance.
 */
package com.tordezo.tool.activity;

import android.view.View;

final class CommunityCommentDetailReplyClickListener implements View.OnClickListener {
    /**
     * Despite its name, this field holds an ImageClickListener, not an activity instance.
     */
    private final CommunityCommentDetailActivity.ImageClickListener activity;
    private final String imagePath;
    
    private CommunityCommentDetailReplyClickListener(CommunityCommentDetailActivity.ImageClickListener activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }
    
    public static View.OnClickListener create(CommunityCommentDetailActivity.ImageClickListener activity, String imagePath) {
        return new CommunityCommentDetailReplyClickListener(activity,imagePath);
    }

    @Override
    public void onClick(View v) {
        // The path comes first and the view second here, the reverse of the order the click
        // arrives in.
        activity.onImageClicked(imagePath, v);
    }
}
