/*
 * Adapts a BaseListUtil list-request callback to FeedbackListActivity. Each onRequest call is
 * forwarded to the held activity's loadFeedbackList, and both static factories wrap the given
 * activity in a new instance.
 */
package com.tordezo.tool.activity;

import com.tordezo.util.BaseListUtil;

final /* synthetic */ class FeedbackListCallback implements BaseListUtil.ListListener {
    private final FeedbackListActivity arg$1;

    private FeedbackListCallback(FeedbackListActivity feedbackListActivity) {
        this.arg$1 = feedbackListActivity;
    }

    public static BaseListUtil.ListListener lambdaFactory$(FeedbackListActivity feedbackListActivity) {
        return new FeedbackListCallback(feedbackListActivity);
    }

    private static BaseListUtil.ListListener get$Lambda(FeedbackListActivity feedbackListActivity) {
        return new FeedbackListCallback(feedbackListActivity);
    }

    @Override // com.tordezo.util.BaseListUtil.ListListener
    public void onRequest() {
        this.arg$1.loadFeedbackList();
    }
}
