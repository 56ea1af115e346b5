/*
 * Handles a like click on the comment detail screen by passing the like-count TextView and the
 * icon ImageView captured at creation to onLikeClicked. Each row keeps its own instance, so each
 * click updates only that row's views.
 */
package com.tordezo.tool.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class CommunityCommentDetailViewClickListener implements View.OnClickListener {
    private final CommunityCommentDetailActivity activity;
    private final TextView textView;
    private final ImageView imageView;
    
    private CommunityCommentDetailViewClickListener(CommunityCommentDetailActivity activity, TextView textView, ImageView imageView) {
        this.activity = activity;
        this.textView = textView;
        this.imageView = imageView;
    }
    
    public static View.OnClickListener create(CommunityCommentDetailActivity activity, TextView textView, ImageView imageView) {
        return new CommunityCommentDetailViewClickListener(activity,textView,imageView);
    }

    @Override
    public void onClick(View v) {
        // The two captured views come before the clicked view, matching onLikeClicked's parameter
        // order.
        activity.onLikeClicked(textView, imageView, v);
    }
}
