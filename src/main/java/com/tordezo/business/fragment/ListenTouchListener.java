/*
 * Passes each touch on the list to BizListenPartOneFragment.handleTouch. The false it returns
 * leaves the event to the ListView, so scrolling still works while the fragment tracks whether a
 * finger is down.
 */
package com.tordezo.business.fragment;

import android.view.MotionEvent;
import android.view.View;

final class ListenTouchListener implements View.OnTouchListener {
    private final BizListenPartOneFragment fragment;

    private ListenTouchListener(BizListenPartOneFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnTouchListener create(BizListenPartOneFragment fragment) {
        return new ListenTouchListener(fragment);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return fragment.handleTouch(v, event);
    }
}
