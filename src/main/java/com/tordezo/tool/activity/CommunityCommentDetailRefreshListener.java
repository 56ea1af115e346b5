package com.tordezo.tool.activity;

import android.support.v4.widget.SwipeRefreshLayout;

final class CommunityCommentDetailRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final CommunityCommentDetailActivity activity;
    
    private CommunityCommentDetailRefreshListener(CommunityCommentDetailActivity activity) {
        this.activity = activity;
    }
    
    public static SwipeRefreshLayout.OnRefreshListener create(CommunityCommentDetailActivity activity) {
        return new CommunityCommentDetailRefreshListener(activity);
    }

    /**
     * A swipe refresh calls reloadReplies. This listener never calls setRefreshing(false), so
     * the spinner stays until the activity stops it.
     */
    @Override
    public void onRefresh() {
        activity.reloadReplies();
    }
}
