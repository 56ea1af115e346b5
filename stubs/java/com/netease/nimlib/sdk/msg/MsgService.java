// Stand-in for the NetEase NIM SDK's MsgService: messages, recent contacts and custom notifications
// of the in-memory IM on this device (served by com.netease.nimlib.LocalIm).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** Passed to setChattingAccount when no conversation is open. */
    String MSG_CHATTING_ACCOUNT_NONE = "";

    /** Passed to setChattingAccount when the list of all conversations is open. */
    String MSG_CHATTING_ACCOUNT_ALL = "all";

    /**
     * Names the conversation on screen: its messages then arrive read, and its unread count is
     * cleared.
     */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /** Newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    void deleteRecentContact(RecentContact recent);

    int getTotalUnreadCount();

    /** The oldest first. */
    List<IMMessage> queryMessageListBlock(String sessionId, SessionTypeEnum sessionType);

    /** Stores the message and hands it to the observeReceiveMessage observers. */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Takes the message out of the history and hands it to the observeRevokeMessage observers. */
    InvocationFuture<Void> revokeMessage(IMMessage message);

    /** Hands the notification to the observeCustomNotification observers. */
    InvocationFuture<Void> sendCustomNotification(CustomNotification notification);
}
