// Stand-in for the NetEase NIM SDK's IMMessage: a message of the in-memory IM on this device.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface IMMessage {
    String getUuid();

    String getSessionId();

    SessionTypeEnum getSessionType();

    MsgTypeEnum getMsgType();

    String getFromAccount();

    String getContent();

    long getTime();
}
