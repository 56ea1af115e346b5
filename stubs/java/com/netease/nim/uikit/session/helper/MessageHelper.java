// Stand-in for the NetEase NIM UIKit's MessageHelper: when a message is revoked, a tip saying so
// takes its place in the conversation.
package com.netease.nim.uikit.session.helper;

import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nimlib.LocalIm;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageHelper {
    private static final MessageHelper INSTANCE = new MessageHelper();

    public static MessageHelper getInstance() {
        return INSTANCE;
    }

    public void onRevokeMessage(IMMessage message) {
        String from = message.getFromAccount();
        String who = from != null && from.equals(LocalIm.get().getAccount())
                ? "You" : NimUserInfoCache.getInstance().getUserName(from);
        LocalIm.get().insertTip(message.getSessionId(), message.getSessionType(), who + " recalled a message");
    }
}
