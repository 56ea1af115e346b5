/*
 * Per-room state for incoming chat-room items, named by the string given to the constructor. A
 * queue keeps up to 500 recent uuids, while list b gathers pending items of type a. access$4500
 * drains b into a copy, passes it to m.a, posts it to the observeReceiveMessage observers and
 * stamps c with the current time. a() resets every field and first removes e from the handler that
 * b() creates lazily.
 */
package com.netease.nimlib.chatroom;

import android.os.Handler;

import com.netease.nimlib.o.a;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public final class n {
    private static final int CACHE_SIZE = 500;
    private final String f;

    public n(String f) {
        this.f = f;
    }

    Queue<String> a_4 = new ConcurrentLinkedQueue();
    List<a> b = new CopyOnWriteArrayList();

    long c = 0L;

    boolean d = false;

    Runnable e = new p(this);

    private Handler g;

    // Hands the pending messages to the receive-message observers and records the notify time
    static void access$4500(n instance) {
        List list = new ArrayList<>();
        // The batch is taken as a copy, so dispatch works on that copy while b is cleared.
        list.addAll(instance.b);
        instance.b.clear();
        if (!list.isEmpty()) {
            m.a(list);
            com.netease.nimlib.g.a.a(ChatRoomServiceObserver.class.getSimpleName() + "/observeReceiveMessage", list);
            instance.c = System.currentTimeMillis();
        }
    }

    public final void a() {
        a_4.clear();

        b().removeCallbacks(e);
        g = null;

        b.clear();

        c = 0L;

        d = false;
    }

    public final Handler b() {
        if (g == null) {
            g = com.netease.nimlib.c.a.a.a().a("RoomMessage_" + f);
        }
        return g;
    }

    // Keeps the uuids of the most recent messages, dropping the oldest beyond CACHE_SIZE
    public final void a(List<a> messages) {
        if (messages.isEmpty()) {
            return;
        }

        for (a message : messages) {
            // The check runs before each add, so the queue never holds more than 500: at 500 the
            // oldest uuid is polled and then the new one is appended.
            if (a_4.size() >= CACHE_SIZE) {
                a_4.poll();
            }
            a_4.add(message.getUuid());
        }
    }
}
