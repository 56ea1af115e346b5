/*
 * Click listener for picture bubbles in right-hand chat rows. create binds an adapter and a
 * message, and a tap calls the adapter's previewEntityPic with that message and the tapped view.
 */
package com.tordezo.tool.adapter;

import android.view.View;

import com.tordezo.http.entity.ChatHistoryEntity;

final class ImageClickListener implements View.OnClickListener {
    private final ChatHistoryAdapter adapter;
    private final ChatHistoryEntity.ChatEntity entity;
    private ImageClickListener(final ChatHistoryAdapter adapter, final ChatHistoryEntity.ChatEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }
    /**
     * Each call returns a new instance, so every bind gets a listener that holds its own message.
     */
    public static View.OnClickListener create(final ChatHistoryAdapter adapter, final ChatHistoryEntity.ChatEntity entity) {
        return new ImageClickListener(adapter, entity);
    }
    private static View.OnClickListener createCopy(final ChatHistoryAdapter adapter, final ChatHistoryEntity.ChatEntity entity) {
        return new ImageClickListener(adapter, entity);
    }

    @Override
    public void onClick(View v) {
        adapter.previewEntityPic(entity, v);
    }
}
