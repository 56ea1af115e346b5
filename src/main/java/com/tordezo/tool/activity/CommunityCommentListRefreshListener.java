package com.tordezo.tool.activity;

import android.support.v4.widget.SwipeRefreshLayout;

final class CommunityCommentListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final CommunityCommentListActivity activity;
    
    private CommunityCommentListRefreshListener(CommunityCommentListActivity activity) {
        this.activity = activity;
    }
    
    public static SwipeRefreshLayout.OnRefreshListener create(CommunityCommentListActivity activity) {
        return new CommunityCommentListRefreshListener(activity);
    }

    /**
     * A swipe refresh calls reloadComments. The spinner is never stopped here, so the activity
     * must call setRefreshing(false).
     */
    @Override
    public void onRefresh() {
        activity.reloadComments();
    }
}
