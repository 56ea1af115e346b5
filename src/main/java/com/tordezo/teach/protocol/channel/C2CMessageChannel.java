/*
 * Sends messages to one other user: the constructor looks up the one-to-one conversation for
 * peerId once, and the base class's builders and senders reach it through getConversation and
 * getPeer.
 */
package com.tordezo.teach.protocol.channel;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

public class C2CMessageChannel extends MessageChannelAbs {

    private TIMConversation conversation;
    private String peer;

    public C2CMessageChannel(TIMManager timManager, String peerId) {
        super(timManager);
        conversation = timManager.getConversation(TIMConversationType.C2C, peerId);
        peer = peerId;
    }

    @Override
    public TIMConversation getConversation() {
        return conversation;
    }

    @Override
    public String getPeer() {
        return peer;
    }
}
