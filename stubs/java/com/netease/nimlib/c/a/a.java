// Stand-in for an internal of the NetEase NIM SDK (com.netease.nimlib.c.a.a): hands out a Handler on
// a background thread of its own for each name, made once and kept.
package com.netease.nimlib.c.a;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

public class a {
    private static final a INSTANCE = new a();

    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    public static a a() {
        return INSTANCE;
    }

    public synchronized Handler a(String name) {
        Handler handler = handlers.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
            handlers.put(name, handler);
        }
        return handler;
    }
}
