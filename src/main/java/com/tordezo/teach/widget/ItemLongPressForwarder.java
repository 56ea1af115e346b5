/*
 * Adapts the holder's single-method position callback to ChatAdapter's long-press handling: each
 * call here is a long press reported by a TimElemViewHolder, passed on to handleItemLongClick.
 */
package com.tordezo.teach.widget;

import com.tordezo.teach.widget.ChatAdapter.TimElemViewHolder;

/**
 * view长按事件转发器
 */
final class ItemLongPressForwarder implements TimElemViewHolder.HolderClickListener {

    private final ChatAdapter adapter;

    private ItemLongPressForwarder(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    public static TimElemViewHolder.HolderClickListener create(ChatAdapter adapter) {
        return new ItemLongPressForwarder(adapter);
    }

    @Override
    public void onClick(int position) {
        adapter.handleItemLongClick(position);
    }
}
