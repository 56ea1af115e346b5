// Stand-in for the Tencent IM SDK's TIMConversation (com.tencent.TIMConversation): a C2C or group
// conversation on the in-memory bus. Sending hands the message to TIMManager, which gives it to
// the peer listener (the other side, e.g. a test acting as the teacher).
package com.tencent;

public class TIMConversation {
    private final TIMManager manager;
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMManager manager, TIMConversationType type, String peer) {
        this.manager = manager;
        this.type = type;
        this.peer = peer;
    }

    /**
     * The result comes later on the main looper: onSuccess with the sent message, or onError when
     * nobody is logged in. callback may be null.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        manager.send(this, msg, callback);
    }

    /**
     * The other user's identifier (C2C) or the group id (Group).
     */
    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * Nothing in the app reads unread counts, so marking a message read has no effect here.
     */
    public void setReadMessage(TIMMessage msg) {
    }
}
