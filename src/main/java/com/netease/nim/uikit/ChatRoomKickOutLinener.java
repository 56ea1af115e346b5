/*
 * Callback interface whose single method signals that the user was removed from a chat room.
 */
package com.netease.nim.uikit;

public interface ChatRoomKickOutLinener {
    /*
     * 被踢出聊天室回调
     * */
    void onKickedOut();
}
