/*
 * Forwards each click to the fragment's onPageTapped with the clicked view; instances come from
 * the static factory because the constructor is private.
 */
package com.tordezo.tool.fragment;

import android.view.View;

final class PlaybackLessonClickListener implements View.OnClickListener {
    private final PlaybackLessonPageFragment fragment;

    private PlaybackLessonClickListener(PlaybackLessonPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(PlaybackLessonPageFragment fragment) {
        return new PlaybackLessonClickListener(fragment);
    }

    private static View.OnClickListener newListener(PlaybackLessonPageFragment fragment) {
        return new PlaybackLessonClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onPageTapped(view);
    }
}
