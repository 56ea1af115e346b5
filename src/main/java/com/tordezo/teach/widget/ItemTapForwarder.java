/*
 * Passes a position reported by a tap on a TimElemViewHolder to ChatAdapter.handleItemClick, which
 * looks up the item and calls the adapter's click listener.
 */
package com.tordezo.teach.widget;

import com.tordezo.teach.widget.ChatAdapter.TimElemViewHolder;

/**
 * view点击事件转发器
 */
final class ItemTapForwarder implements TimElemViewHolder.HolderClickListener {

    private final ChatAdapter adapter;

    private ItemTapForwarder(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    public static TimElemViewHolder.HolderClickListener create(ChatAdapter adapter) {
        return new ItemTapForwarder(adapter);
    }

    @Override
    public void onClick(int position) {
        adapter.handleItemClick(position);
    }
}
