/*
 * Forwards each message the fragment's Handler receives to BizListenPartOneFragment.handleMessage
 * and returns its answer, which decides whether the Handler's own handleMessage also runs.
 */
package com.tordezo.business.fragment;

import android.os.Handler;
import android.os.Message;

final class ListenHandlerCallback implements Handler.Callback {
    private final BizListenPartOneFragment fragment;

    private ListenHandlerCallback(BizListenPartOneFragment fragment) {
        this.fragment = fragment;
    }

    public static Handler.Callback create(BizListenPartOneFragment fragment) {
        return new ListenHandlerCallback(fragment);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return fragment.handleMessage(msg);
    }
}
