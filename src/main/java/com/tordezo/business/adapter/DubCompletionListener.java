/*
 * Forwards a MediaPlayer's completion to adapter.onStartTipFinished, together with the holder,
 * subtitle and index captured at creation and the player that finished. Code outside the class
 * obtains instances through create, since the constructor is private.
 */
package com.tordezo.business.adapter;

import android.media.MediaPlayer;

import com.tordezo.http.entity.biz.BizDubEntity;

final class DubCompletionListener implements MediaPlayer.OnCompletionListener {
    private final BizDubListAdapter adapter;
    private final BizDubListAdapter.ItemViewHolder holder;
    private final BizDubEntity.SubTitle subTitle;
    private final int index;

    private DubCompletionListener(BizDubListAdapter adapter, BizDubListAdapter.ItemViewHolder holder, BizDubEntity.SubTitle subTitle, int index) {
        this.adapter = adapter;
        this.holder = holder;
        this.subTitle = subTitle;
        this.index = index;
    }

    public static MediaPlayer.OnCompletionListener create(BizDubListAdapter adapter, BizDubListAdapter.ItemViewHolder holder, BizDubEntity.SubTitle subTitle, int index) {
        return new DubCompletionListener(adapter, holder, subTitle, index);
    }

    private static MediaPlayer.OnCompletionListener createInstance(BizDubListAdapter adapter, BizDubListAdapter.ItemViewHolder holder, BizDubEntity.SubTitle subTitle, int index) {
        return new DubCompletionListener(adapter, holder, subTitle, index);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // The finishing player is passed along, so the adapter can act on that same player.
        this.adapter.onStartTipFinished(this.holder, this.subTitle, this.index, player);
    }
}
