/*
 * Runnable that forwards each run to the player's onTimerTick, so the player can pass it to code
 * that takes a Runnable.
 */
package com.tordezo.util;

final class TimerTickRunnable implements Runnable {
    private final VideoPlayerUtil target;

    private TimerTickRunnable(VideoPlayerUtil target) {
        this.target = target;
    }

    public static Runnable create(VideoPlayerUtil target) {
        return new TimerTickRunnable(target);
    }

    @Override
    public void run() {
        target.onTimerTick();
    }
}
