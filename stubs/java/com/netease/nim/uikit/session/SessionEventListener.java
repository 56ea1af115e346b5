// Stand-in for the NetEase NIM UIKit's SessionEventListener: what the app is told when a sender's
// avatar is clicked in a chat (see NimUIKit.setSessionListener).
package com.netease.nim.uikit.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface SessionEventListener {
    void onAvatarClicked(Context context, IMMessage message);

    void onAvatarLongClicked(Context context, IMMessage message);
}
