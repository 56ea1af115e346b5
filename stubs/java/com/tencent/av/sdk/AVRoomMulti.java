// Stand-in for the Tencent AV SDK's AVRoomMulti (com.tencent.av.sdk.AVRoomMulti): an AV room with
// its endpoints (the other members) and the remote views requested from them. A test, or the start
// command acting as the teacher, puts members in and out with updateEndpoint and removeEndpoint;
// the room listener hears each change through the main looper as onEndpointsUpdateInfo, with the
// event ids the app reads: 1 in, 2 out, 3/4 camera video on/off, 5/6 audio on/off, 7/8 screen
// video on/off.
package com.tencent.av.sdk;

import java.util.LinkedHashMap;

public class AVRoomMulti {
    /** Result code of requestViewList when a requested member or its video is absent. */
    public static final int ERR_NO_VIDEO = 5;

    public interface EventListener {
        void onEnterRoomComplete(int result);

        void onExitRoomComplete();

        void onRoomDisconnect(int reason);

        void onEndpointsUpdateInfo(int eventId, String[] identifiers);

        void onPrivilegeDiffNotify(int privilege);

        void onSemiAutoRecvCameraVideo(String[] identifiers);

        void onCameraSettingNotify(int cameraId, int width, int height);

        void onRoomEvent(int event, int subEvent, Object data);
    }

    public interface RequestViewListCompleteCallback {
        void OnComplete(String[] identifiers, AVView[] views, int count, int result);
    }

    public static class EnterParam {
        final int roomId;

        EnterParam(int roomId) {
            this.roomId = roomId;
        }

        /**
         * Only the room id matters here; the other settings have no effect in this stand-in.
         */
        public static class Builder {
            private final int roomId;

            public Builder(int roomId) {
                this.roomId = roomId;
            }

            public Builder auth(long authBits, byte[] authBuffer) {
                return this;
            }

            public Builder avControlRole(String role) {
                return this;
            }

            public Builder autoCreateRoom(boolean autoCreate) {
                return this;
            }

            public Builder isDegreeFixed(boolean fixed) {
                return this;
            }

            public Builder audioCategory(int category) {
                return this;
            }

            public Builder videoRecvMode(int mode) {
                return this;
            }

            public EnterParam build() {
                return new EnterParam(roomId);
            }
        }
    }

    private final int roomId;
    final EventListener listener;
    private final LinkedHashMap<String, AVEndpoint> endpoints = new LinkedHashMap<String, AVEndpoint>();

    AVRoomMulti(int roomId, EventListener listener) {
        this.roomId = roomId;
        this.listener = listener;
    }

    /**
     * The member with this identifier, or null when it is not in the room.
     */
    public AVEndpoint getEndpointById(String identifier) {
        return endpoints.get(identifier);
    }

    /**
     * Asks for the first count views. The callback gets result 0 when every named member is in
     * the room with the requested video on (source 1 camera, 2 screen), else ERR_NO_VIDEO.
     */
    public int requestViewList(final String[] identifiers, final AVView[] views, final int count,
                               final RequestViewListCompleteCallback callback) {
        if (identifiers == null || views == null || count < 0 || count > identifiers.length || count > views.length) {
            return AVContext.ERR_INVALID_ARGUMENT;
        }
        int result = 0;
        for (int i = 0; i < count; i++) {
            AVEndpoint endpoint = endpoints.get(identifiers[i]);
            if (endpoint == null || views[i] == null
                    || (views[i].videoSrcType == 1 && !endpoint.cameraVideo)
                    || (views[i].videoSrcType == 2 && !endpoint.screenVideo)) {
                result = ERR_NO_VIDEO;
                break;
            }
        }
        final int finalResult = result;
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.OnComplete(identifiers, views, count, finalResult);
                }
            }
        });
        return 0;
    }

    public int cancelAllView(final AVCallback callback) {
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(0, "");
                }
            }
        });
        return 0;
    }

    // ---- the other side: for a test or the start command acting as the teacher ----

    public int getRoomId() {
        return roomId;
    }

    /**
     * Puts the member in the room (event 1 when new) with these streams, and reports each stream
     * that changed (3/4 camera, 5/6 audio, 7/8 screen).
     */
    public void updateEndpoint(String identifier, boolean audio, boolean cameraVideo, boolean screenVideo) {
        AVEndpoint endpoint = endpoints.get(identifier);
        boolean isNew = endpoint == null;
        if (isNew) {
            endpoint = new AVEndpoint(identifier);
            endpoints.put(identifier, endpoint);
            notifyEndpoints(1, identifier);
        }
        if (isNew ? cameraVideo : endpoint.cameraVideo != cameraVideo) {
            endpoint.cameraVideo = cameraVideo;
            notifyEndpoints(cameraVideo ? 3 : 4, identifier);
        }
        if (isNew ? audio : endpoint.audio != audio) {
            endpoint.audio = audio;
            notifyEndpoints(audio ? 5 : 6, identifier);
        }
        if (isNew ? screenVideo : endpoint.screenVideo != screenVideo) {
            endpoint.screenVideo = screenVideo;
            notifyEndpoints(screenVideo ? 7 : 8, identifier);
        }
    }

    /**
     * Takes the member out of the room (event 2).
     */
    public void removeEndpoint(String identifier) {
        if (endpoints.remove(identifier) != null) {
            notifyEndpoints(2, identifier);
        }
    }

    private void notifyEndpoints(final int eventId, String identifier) {
        final String[] identifiers = new String[]{identifier};
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                listener.onEndpointsUpdateInfo(eventId, identifiers);
            }
        });
    }
}
