package com.tordezo.tool.widgets;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Wraps a MediaPlayer that prepares the given source asynchronously.
 */
public class AudioPlayer {
    private boolean playing = false;
    private boolean sourceSet = false;
    private boolean prepared = false;
    private boolean pendingPlay = false;
    private MediaPlayer player;

    /**
     * Preparation starts at once. prepared stays false until markPrepared is called, because this
     * class never sets it on its own.
     */
    public AudioPlayer(String source) throws IOException {
        player = new MediaPlayer();
        try {
            player.setDataSource(source);
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
        player.prepareAsync();
        sourceSet = true;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    /**
     * Starts playback if the player is prepared, otherwise only remembers the request.
     */
    public void play() {
        // playing becomes true even before preparation, so isPlaying reports the requested state
        // rather than the MediaPlayer's.
        if (prepared == true) {
            player.start();
            playing = true;
        } else {
            pendingPlay = true;
            playing = true;
        }
    }

    /**
     * Pauses playback if the player is prepared and playing, and clears any pending request.
     */
    public void pause() {
        if (prepared == true && player.isPlaying()) {
            player.pause();
        }
        pendingPlay = false;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Call when the player is prepared so that it will play when the user presses the play button.
     */
    public void markPrepared() {
        prepared = true;
        if (pendingPlay) {
            pendingPlay = false;
            player.start();
        }
    }

    /**
     * After this, player is null and any further call on this object throws NullPointerException.
     */
    public void release() {
        player.stop();
        player.release();
        player = null;
    }
}
