/*
 * Click listener for picture bubbles in left-hand chat rows. It holds the adapter and a message,
 * and on a tap calls previewEntityPicFromRow, which opens the message content in the image viewer.
 */
package com.tordezo.tool.adapter;

import android.view.View;

import com.tordezo.http.entity.ChatHistoryEntity;

final class ImagePreviewClickListener implements View.OnClickListener {
    private final ChatHistoryAdapter adapter;
    private final ChatHistoryEntity.ChatEntity entity;
    private ImagePreviewClickListener(final ChatHistoryAdapter adapter, final ChatHistoryEntity.ChatEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }
    /**
     * Each call returns a new instance, so a rebound row gets its own listener instead of sharing
     * one.
     */
    public static View.OnClickListener create(final ChatHistoryAdapter adapter, final ChatHistoryEntity.ChatEntity entity) {
        return new ImagePreviewClickListener(adapter, entity);
    }
    private static View.OnClickListener createCopy(final ChatHistoryAdapter adapter, final ChatHistoryEntity.ChatEntity entity) {
        return new ImagePreviewClickListener(adapter, entity);
    }

    @Override
    public void onClick(View v) {
        adapter.previewEntityPicFromRow(entity, v);
    }
}
