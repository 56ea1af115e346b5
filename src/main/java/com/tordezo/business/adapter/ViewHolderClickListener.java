/*
 * Forwards a click on a word row to that row's SpeakWordHolder, which reports it to the adapter's
 * item click listener with the holder's current adapter position.
 */
package com.tordezo.business.adapter;

import android.view.View;

final class ViewHolderClickListener implements View.OnClickListener {
    private final SpeakWordAdapter.SpeakWordHolder holder;

    private ViewHolderClickListener(SpeakWordAdapter.SpeakWordHolder holder) {
        this.holder = holder;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static View.OnClickListener create(SpeakWordAdapter.SpeakWordHolder holder) {
        return new ViewHolderClickListener(holder);
    }

    @Override
    public void onClick(View view) {
        holder.onItemViewClick(view);
    }
}
