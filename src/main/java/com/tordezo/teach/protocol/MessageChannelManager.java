/*
 * Caches message channels. A C2C channel is created on first request and kept under its opposite
 * id, while a group channel exists only after addGroupChannel registers it under a class id. Every
 * channel is built with the TIMManager given to the constructor, and clearChannels drops all
 * cached channels of both kinds.
 */
package com.tordezo.teach.protocol;

import com.tordezo.teach.protocol.channel.C2CMessageChannel;
import com.tordezo.teach.protocol.channel.GroupMessageChannel;
import com.tordezo.teach.protocol.channel.MessageChannelAbs;
import com.tordezo.util.LogUtil;
import com.tencent.TIMManager;

import java.util.HashMap;

public class MessageChannelManager {
    private static final String TAG = MessageChannelManager.class.getName();

    private TIMManager timManager;

    private HashMap<String, C2CMessageChannel> c2cChannels = new HashMap<String, C2CMessageChannel>();
    private HashMap<String, GroupMessageChannel> groupChannels = new HashMap<String, GroupMessageChannel>();

    public MessageChannelManager(TIMManager timManager) {
        this.timManager = timManager;
    }

    //推送消息到指定用户或群：优先群通道，否则用私聊通道
    public MessageChannelAbs getMessageChannel(String fromId, String toId) {
        LogUtil.debug(TAG,"getMessageChannel  oppositeId="+fromId+",classId="+toId);
        // toId is looked up as a class id among the group channels and fromId as the C2C peer. A
        // toId never passed to addGroupChannel therefore always ends in a C2C channel, which is
        // created if it is absent.
        MessageChannelAbs messageChannel = getMessageChannelGroup(toId);
        if (messageChannel == null) {
            messageChannel = getMessageChannelC2C(fromId);
        }

        return messageChannel;
    }

    public C2CMessageChannel getMessageChannelC2C(String oppositeId) {
        LogUtil.debug(TAG,"getMessageChannelC2C  oppositeId="+oppositeId);
        C2CMessageChannel messageChannel = c2cChannels.get(oppositeId);
        if (messageChannel == null) {
            messageChannel = new C2CMessageChannel(timManager, oppositeId);
            c2cChannels.put(oppositeId, messageChannel);
        }
        return messageChannel;
    }

    public GroupMessageChannel getMessageChannelGroup(String classId) {
        LogUtil.debug(TAG,"getMessageChannelGroup  classId="+classId);
        GroupMessageChannel messageChannel = groupChannels.get(classId);
        return messageChannel;
    }

    public void addGroupChannel(String classId, String toId) {
        // The channel is built for toId but stored under classId, so lookups must use the class
        // id. A second call with the same classId replaces the earlier channel.
        GroupMessageChannel messageChannel = new GroupMessageChannel(timManager, toId);
        groupChannels.put(classId, messageChannel);
    }

    public void clearChannels() {
        c2cChannels.clear();
        groupChannels.clear();
    }
}
