// Stand-in for an internal of the NetEase NIM SDK (com.netease.nimlib.g.a): the observer registry of
// the in-memory IM. Observers register under an event name ("MsgServiceObserve/observeReceiveMessage",
// "ChatRoomServiceObserver/observeReceiveMessage", ...); a(name, data) hands data to each of them on
// the main looper.
package com.netease.nimlib.g;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class a {
    private static final Map<String, List<Observer>> OBSERVERS = new HashMap<String, List<Observer>>();

    public static void a(String event, Observer observer, boolean register) {
        if (observer == null) {
            return;
        }
        synchronized (OBSERVERS) {
            List<Observer> list = OBSERVERS.get(event);
            if (list == null) {
                list = new CopyOnWriteArrayList<Observer>();
                OBSERVERS.put(event, list);
            }
            list.remove(observer);
            if (register) {
                list.add(observer);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void a(String event, final Object data) {
        final List<Observer> list;
        synchronized (OBSERVERS) {
            list = OBSERVERS.get(event);
        }
        if (list == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (final Observer observer : list) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // An observer taken off before this runs is not told.
                    if (list.contains(observer)) {
                        observer.onEvent(data);
                    }
                }
            });
        }
    }

    /** Drops every observer (LocalIm.reset). */
    public static void clear() {
        synchronized (OBSERVERS) {
            OBSERVERS.clear();
        }
    }
}
