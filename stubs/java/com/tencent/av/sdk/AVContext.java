// Stand-in for the Tencent AV SDK's AVContext (com.tencent.av.sdk.AVContext): starts and stops the
// (absent) AV engine and enters and exits one AVRoomMulti at a time. Results and room events are
// given through the main looper. There is no camera, microphone or network behind it.
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AVContext {
    /** Result codes of this stand-in; 1003 is "already in the room", which the caller treats as entered. */
    public static final int ERR_NOT_STARTED = 1;
    public static final int ERR_INVALID_ARGUMENT = 2;
    public static final int ERR_ALREADY_IN_ROOM = 1003;
    public static final int ERR_NOT_IN_ROOM = 4;

    public static class StartParam {
        public String accountType;
        public String appIdAt3rd;
        public String identifier;
        public int sdkAppId;
    }

    private boolean started;
    private AVRoomMulti room;
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl(this);

    private AVContext() {
    }

    public static AVContext createInstance(Context context, boolean testEnv) {
        return new AVContext();
    }

    /**
     * Starts when the param names an identifier; callback hears the result either way.
     */
    public int start(StartParam param, final AVCallback callback) {
        final int result;
        if (param == null || param.identifier == null || param.identifier.length() == 0) {
            result = ERR_INVALID_ARGUMENT;
        } else {
            result = 0;
            started = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(result, result == 0 ? "" : "no identifier");
                }
            }
        });
        return result;
    }

    /**
     * Leaves the room, if any (its listener hears onExitRoomComplete), and stops.
     */
    public int stop() {
        if (room != null) {
            exitRoom();
        }
        started = false;
        return 0;
    }

    public void destroy() {
        stop();
    }

    boolean isStarted() {
        return started;
    }

    /**
     * The room entered last, or null before enterRoom and after exitRoom.
     */
    public AVRoomMulti getRoom() {
        return room;
    }

    /**
     * The listener hears onEnterRoomComplete(0) on the main looper, then the room's endpoint
     * updates.
     */
    public int enterRoom(final AVRoomMulti.EventListener listener, AVRoomMulti.EnterParam param) {
        if (!started) {
            return ERR_NOT_STARTED;
        }
        if (listener == null || param == null) {
            return ERR_INVALID_ARGUMENT;
        }
        if (room != null) {
            return ERR_ALREADY_IN_ROOM;
        }
        room = new AVRoomMulti(param.roomId, listener);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onEnterRoomComplete(0);
            }
        });
        return 0;
    }

    public int exitRoom() {
        if (room == null) {
            return ERR_NOT_IN_ROOM;
        }
        final AVRoomMulti.EventListener listener = room.listener;
        room = null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onExitRoomComplete();
            }
        });
        return 0;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
