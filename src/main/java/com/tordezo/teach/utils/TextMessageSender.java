/*
 * Wraps a plain string in a single text element of a new message and sends it through the given
 * conversation, logging the text and the peer. sendText is the form without a callback, where
 * failures are only logged.
 */
package com.tordezo.teach.utils;

import com.tordezo.util.LogUtil;
import com.tencent.TIMConversation;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

public class TextMessageSender {

    public static void sendText(TIMConversation timConversation, String messageContent) {
        // Passing null means no one is told of the send result or of a failure.
        sendTextWithCallback(timConversation, messageContent, null);
    }

    public static void sendTextWithCallback(TIMConversation timConversation,String messageContent,TIMValueCallBack<TIMMessage> callBack) {
        // Any exception while building or sending is reported through the callback, if one is
        // given.
        try {
            final TIMMessage msg = new TIMMessage();
            final TIMTextElem e = new TIMTextElem();
            e.setText(messageContent);
            msg.addElement(e);
            timConversation.sendMessage(msg, callBack);
            LogUtil.log("MyMessageManager","sendMessageText,messageContent:"+messageContent+"remoteid:"+timConversation.getPeer());
        } catch (Exception e1) {
            LogUtil.log("MyMessageManager","sendMessageText failed:"+e1);
            if (callBack != null) {
                // Code -1 marks a local failure. String.valueOf turns a null exception message
                // into the text "null" instead of passing null.
                callBack.onError(-1, String.valueOf(e1.getMessage()));
            }
        }
    }
}
