// Stand-in for the NetEase NIM SDK's MessageBuilder: makes a text message of the in-memory IM,
// ready for MsgService.sendMessage.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.LocalIm;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new LocalIm.Message(sessionId, sessionType, MsgTypeEnum.text, LocalIm.get().getAccount(), text);
    }
}
