/*
 * Click listener that forwards every click, with the clicked view, to BizListenDialogActivity's
 * onRetry. It holds no other state and is built through newListener.
 */
package com.tordezo.business.activity;

import android.view.View;

final class ListenDialogClickListener implements View.OnClickListener {

    private final BizListenDialogActivity activity;

    private ListenDialogClickListener(BizListenDialogActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener newListener(BizListenDialogActivity activity) {
        return new ListenDialogClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onRetry(v);
    }
}
