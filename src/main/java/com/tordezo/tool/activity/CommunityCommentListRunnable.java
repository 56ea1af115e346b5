package com.tordezo.tool.activity;

/**
 * Calls refreshComments on whichever thread runs it. The activity is held strongly until the runnable
 * is released.
 */
final class CommunityCommentListRunnable implements Runnable {
    private final CommunityCommentListActivity activity;
    
    private CommunityCommentListRunnable(CommunityCommentListActivity activity) {
        this.activity = activity;
    }
    
    public static Runnable create(CommunityCommentListActivity activity) {
        return new CommunityCommentListRunnable(activity);
    }

    @Override
    public void run() {
        activity.refreshComments();
    }
}
