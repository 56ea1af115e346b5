// Stand-in for the Tencent AV SDK's AVAudioCtrl (com.tencent.av.sdk.AVAudioCtrl): switching the
// microphone and the speaker. There is no audio device here; a switch succeeds while the context
// is started.
package com.tencent.av.sdk;

public class AVAudioCtrl {
    private final AVContext context;

    AVAudioCtrl(AVContext context) {
        this.context = context;
    }

    public boolean enableMic(boolean enable) {
        return context.isStarted();
    }

    public boolean enableSpeaker(boolean enable) {
        return context.isStarted();
    }
}
