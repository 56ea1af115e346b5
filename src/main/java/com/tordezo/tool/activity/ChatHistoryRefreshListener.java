/*
 * Forwards swipe refreshes from the SwipyRefreshLayout to the chat history activity and keeps that
 * activity reachable while registered.
 */
package com.tordezo.tool.activity;

import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayout;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayoutDirection;

final class ChatHistoryRefreshListener implements SwipyRefreshLayout.OnRefreshListener {
    private final ChatHistoryActivity activity;
    
    private ChatHistoryRefreshListener(ChatHistoryActivity activity) {
        this.activity = activity;
    }
    
    public static SwipyRefreshLayout.OnRefreshListener create(ChatHistoryActivity activity) {
        return new ChatHistoryRefreshListener(activity);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The direction is passed on unchanged, so only the activity decides what a pull from each
        // edge loads.
        activity.refreshFromDirection(direction);
    }
}
