package com.tordezo.teach.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * The local camera of the AV room. The AV stand-in has no camera device: a switch is accepted while
 * an AV context exists, and its outcome is broadcast as ACTION_ENABLE_CAMERA_COMPLETE (extras
 * av_error_result and isEnable), which the classroom screen listens for.
 */
class CameraControl {
    static final String ACTION_ENABLE_CAMERA_COMPLETE = "com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE";
    /**
     * Returned when there is no AV context to switch the camera in.
     */
    static final int ERR_NO_CONTEXT = 1;
    static final int CAMERA_FRONT = 0;

    private final Context context;
    private boolean enabled;

    CameraControl(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 when the switch is accepted; the broadcast follows on the main looper.
     */
    int enableCamera(final boolean enable) {
        if (QavsdkControl.getInstance().getAVContext() == null) {
            return ERR_NO_CONTEXT;
        }
        enabled = enable;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_ENABLE_CAMERA_COMPLETE);
                intent.putExtra("av_error_result", 0);
                intent.putExtra("isEnable", enable);
                context.sendBroadcast(intent);
            }
        });
        return 0;
    }

    /**
     * 1 while the camera is on, else 0.
     */
    int getPreviewState() {
        return enabled ? 1 : 0;
    }

    int getCameraType() {
        return CAMERA_FRONT;
    }

    void dispose() {
        enabled = false;
    }
}
