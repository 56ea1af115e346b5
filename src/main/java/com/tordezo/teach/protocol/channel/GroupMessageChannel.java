package com.tordezo.teach.protocol.channel;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

//群会话的消息通道
public class GroupMessageChannel extends MessageChannelAbs {

    private String peer;
    private TIMConversation conversation;

    public GroupMessageChannel(TIMManager timManager, String peerId) {
        super(timManager);

        // Looked up once here. getPeer returns the id passed in, not one read from the
        // conversation.
        conversation = timManager.getConversation(TIMConversationType.Group, peerId);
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
