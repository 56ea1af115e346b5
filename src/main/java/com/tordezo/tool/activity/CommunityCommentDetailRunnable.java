package com.tordezo.tool.activity;

/**
 * Runs refreshReplies on whichever thread executes it. The activity stays reachable until the
 * runnable is dropped.
 */
final class CommunityCommentDetailRunnable implements Runnable {
    private final CommunityCommentDetailActivity activity;
    
    private CommunityCommentDetailRunnable(CommunityCommentDetailActivity activity) {
        this.activity = activity;
    }
    
    public static Runnable create(CommunityCommentDetailActivity activity) {
        return new CommunityCommentDetailRunnable(activity);
    }

    @Override
    public void run() {
        activity.refreshReplies();
    }
}
