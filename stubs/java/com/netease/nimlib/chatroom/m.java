// Stand-in for an internal of the NetEase NIM SDK (com.netease.nimlib.chatroom.m): keeps the
// chat-room messages handed to the observers, the last 500 of them, for later reading.
package com.netease.nimlib.chatroom;

import com.netease.nimlib.o.a;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class m {
    private static final int LIMIT = 500;
    private static final LinkedList<a> RECEIVED = new LinkedList<a>();

    static synchronized void a(List<a> messages) {
        RECEIVED.addAll(messages);
        while (RECEIVED.size() > LIMIT) {
            RECEIVED.removeFirst();
        }
    }

    public static synchronized List<a> a() {
        return new ArrayList<a>(RECEIVED);
    }
}
