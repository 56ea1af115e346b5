/*
 * Runnable bound to one index: running it calls highlightSentence on the activity with that index.
 * The fields are final, so each index needs its own instance from create.
 */
package com.tordezo.business.activity;

final class ListenDialogHandlerRunnable implements Runnable {
    private final BizListenDialogActivity activity;
    private final int index;

    private ListenDialogHandlerRunnable(BizListenDialogActivity activity, int index) {

        this.activity = activity;
        this.index = index;
    }

    public static Runnable create(BizListenDialogActivity activity, int index) {
        return new ListenDialogHandlerRunnable(activity, index);
    }

    private static Runnable createInstance(BizListenDialogActivity activity, int index) {
        return new ListenDialogHandlerRunnable(activity, index);
    }

    @Override
    public void run() {
        activity.highlightSentence(index);
    }
}
