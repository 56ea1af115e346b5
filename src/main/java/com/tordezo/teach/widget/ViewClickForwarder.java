/*
 * Passes a position reported by a tap on an ImageViewHolder to ChatAdapter.dispatchItemClick,
 * which drops NO_POSITION and otherwise hands the item to the click listener.
 */
package com.tordezo.teach.widget;

import com.tordezo.teach.widget.ChatAdapter.TimElemViewHolder;

/**
 * 图片Item点击事件转发器
 */
final class ViewClickForwarder implements TimElemViewHolder.HolderClickListener {

    private final ChatAdapter adapter;

    private ViewClickForwarder(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    public static TimElemViewHolder.HolderClickListener create(ChatAdapter adapter) {
        return new ViewClickForwarder(adapter);
    }

    @Override
    public void onClick(int position) {
        adapter.dispatchItemClick(position);
    }
}
