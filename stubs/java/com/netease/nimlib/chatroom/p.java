// Stand-in for an internal of the NetEase NIM SDK (com.netease.nimlib.chatroom.p): the task that
// com.netease.nimlib.chatroom.n posts to hand its pending messages to the observers.
package com.netease.nimlib.chatroom;

final class p implements Runnable {
    private final n queue;

    p(n queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        // d marks a posted, not yet run task (n.a() clears it along with the task).
        queue.d = false;
        n.access$4500(queue);
    }
}
