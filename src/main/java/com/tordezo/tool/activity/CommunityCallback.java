package com.tordezo.tool.activity;

import com.tordezo.util.BaseListUtil;

/**
 * Each list request from BaseListUtil calls loadPostList on CommunityActivity. Nothing is
 * cached in this listener.
 */
final class CommunityCallback implements BaseListUtil.ListListener {
    private final CommunityActivity activity;
    
    private CommunityCallback(CommunityActivity activity) {
        this.activity = activity;
    }
    
    public static BaseListUtil.ListListener create(CommunityActivity activity) {
        return new CommunityCallback(activity);
    }

    @Override
    public void onRequest() {
        activity.loadPostList();
    }
}
