// Stand-in for an internal of the NetEase NIM SDK (com.netease.nimlib.o.a): a chat-room message as
// com.netease.nimlib.chatroom.n queues it, known by its uuid.
package com.netease.nimlib.o;

public class a {
    private final String uuid;

    public a(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
