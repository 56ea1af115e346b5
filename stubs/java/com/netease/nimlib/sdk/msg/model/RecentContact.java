// Stand-in for the NetEase NIM SDK's RecentContact: one conversation of the in-memory IM with its
// last message and unread count.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {
    String getContactId();

    SessionTypeEnum getSessionType();

    int getUnreadCount();

    String getContent();

    long getTime();

    String getFromAccount();
}
