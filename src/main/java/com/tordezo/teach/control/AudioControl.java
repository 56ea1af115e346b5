package com.tordezo.teach.control;

import android.content.Context;

import com.tencent.av.sdk.AVContext;

/**
 * The microphone and speaker of the AV room, switched off when the room is left for good.
 */
class AudioControl {

    AudioControl(Context context) {
    }

    /**
     * Switches the mic and speaker off, when there is an AV context.
     */
    void stopAudio() {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        if (avContext != null) {
            avContext.getAudioCtrl().enableMic(false);
            avContext.getAudioCtrl().enableSpeaker(false);
        }
    }

    void dispose() {
        stopAudio();
    }
}
