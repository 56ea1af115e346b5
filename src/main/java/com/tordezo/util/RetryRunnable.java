/*
 * Runnable that calls RetryCallback.onRetry when run; RetryCallback posts it to the activity's
 * decor view.
 */
package com.tordezo.util;

final class RetryRunnable implements Runnable {
    private final RetryCallback target;

    private RetryRunnable(RetryCallback target) {
        this.target = target;
    }

    public static Runnable create(RetryCallback target) {
        return new RetryRunnable(target);
    }

    @Override
    public void run() {
        target.onRetry();
    }
}
