// Stand-in for the Tencent AV SDK's AVEndpoint (com.tencent.av.sdk.AVEndpoint): a member of an AV
// room and the streams it has on (audio, camera video, screen video). AVRoomMulti.updateEndpoint
// sets them.
package com.tencent.av.sdk;

public class AVEndpoint {

    public static class Info {
        public String openId;
    }

    private final Info info = new Info();
    boolean audio;
    boolean cameraVideo;
    boolean screenVideo;

    AVEndpoint(String identifier) {
        info.openId = identifier;
    }

    public Info getInfo() {
        return info;
    }

    public boolean hasAudio() {
        return audio;
    }

    public boolean hasCameraVideo() {
        return cameraVideo;
    }

    public boolean hasScreenVideo() {
        return screenVideo;
    }
}
