// Stand-in for the NetEase NIM SDK's ChatRoomServiceObserver: the code only takes its name, which
// prefixes the chat-room event names (see com.netease.nimlib.g.a).
package com.netease.nimlib.sdk.chatroom;

public interface ChatRoomServiceObserver {
}
