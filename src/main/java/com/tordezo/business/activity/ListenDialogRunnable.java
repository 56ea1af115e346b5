/*
 * Runnable that, when run, asks BizListenDialogActivity to hide its speed dialog if it is visible.
 * It keeps only the activity reference and comes from newRunnable.
 */
package com.tordezo.business.activity;

final class ListenDialogRunnable implements Runnable {

    private final BizListenDialogActivity activity;

    private ListenDialogRunnable(BizListenDialogActivity activity) {
        this.activity = activity;
    }

    public static Runnable newRunnable(BizListenDialogActivity activity) {
        return new ListenDialogRunnable(activity);
    }

    @Override
    public void run() {
        activity.hideSpeedDialogIfVisible();
    }
}
