/*
 * Session setup: init registers MsgViewHolderTip with NimUIKit as the view holder for tip
 * messages.
 */
package com.netease.nim.uikit.session;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderTip;

public class SessionHelper {
    public static void init() {
        registerViewHolders();
    }

    private static void registerViewHolders() {
        NimUIKit.registerTipMsgViewHolder(MsgViewHolderTip.class);
    }
}
