/*
 * Each list request that BaseListUtil raises for the message center calls the activity's
 * loadMessageList.
 */
package com.tordezo.tool.activity;

import com.tordezo.util.BaseListUtil;

final class MessageCenterCallback implements BaseListUtil.ListListener {
    private final MessageCenterActivity activity;
    
    private MessageCenterCallback(MessageCenterActivity activity) {
        this.activity = activity;
    }
    
    public static BaseListUtil.ListListener create(MessageCenterActivity activity) {
        return new MessageCenterCallback(activity);
    }

    @Override
    public void onRequest() {
        // No page or offset arrives with the request, so the activity tracks paging itself.
        activity.loadMessageList();
    }
}
