/*
 * Runnable that forwards each run to the player's onVideoTimeTick, so the player can pass it to
 * code that takes a Runnable.
 */
package com.tordezo.util;

final class VideoTimeTickRunnable implements Runnable {
    private final VideoPlayerUtil target;

    private VideoTimeTickRunnable(VideoPlayerUtil target) {
        this.target = target;
    }

    public static Runnable create(VideoPlayerUtil target) {
        return new VideoTimeTickRunnable(target);
    }

    @Override
    public void run() {
        target.onVideoTimeTick();
    }
}
