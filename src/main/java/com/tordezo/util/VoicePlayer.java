package com.tordezo.util;

import android.content.Context;

import com.tordezo.ui.ViewHost;

/**
 * Process-wide facade that turns play, pause, stop and release calls into start commands for
 * VoicePlayService. It also reads the service's static flags to report a playback state.
 */
public class VoicePlayer {

    private static VoicePlayer instance;
    private Context appContext;
    public static int STATE_IDLE = 0;
    public static int STATE_PLAYING = 1;
    public static int STATE_PAUSED = 2;
    public static int STATE_LOADING = 3;
    public static int STATE_NONE = -1;

    public static int ERROR_NOT_FOUND = -2;
    public static int ERROR_NETWORK = -3;
    public static int ERROR_UNKNOWN = -4;

    /**
     * The first caller creates the single instance and keeps only the application context, so no
     * activity passed in is retained. Later calls ignore their argument.
     */
    public static VoicePlayer getInstance(Context c) {
        if (instance == null) {
            instance = new VoicePlayer();
            instance.appContext = c.getApplicationContext();
        }
        return instance;
    }

    private VoicePlayer() {

    }

    /**
     * Checks in order preparing, playing, then running. A preparing service reports LOADING even
     * if it also reports playing, and STATE_NONE means the service is not running.
     */
    public int getPlayState() {
        if (VoicePlayService.isPreparing()) {
            return STATE_LOADING;
        } else {
            if (VoicePlayService.isPlaying()) {
                return STATE_PLAYING;
            } else if (VoicePlayService.isRunning()) {
                return STATE_IDLE;
            } else {
                return STATE_NONE;
            }
        }

    }

    /**
     * Every command goes through VoicePlayService.start. The third argument selects it: 1 play, -1
     * pause, 0 stop, -100 release.
     */
    public void play(String url, ViewHost host) {
        VoicePlayService.start(appContext, url, 1, host);
    }

    public void pause(String url, ViewHost host) {
        VoicePlayService.start(appContext, url, -1, host);
    }

    /**
     * Stop and release send no URL and no host.
     */
    public void stop() {
        VoicePlayService.start(appContext, null, 0, null);
    }

    public void release() {
        VoicePlayService.start(appContext, null, -100, null);
    }

}
