/*
 * Responds to a root-layout resize by showing or hiding the activity's guidance frame, then posts
 * a second step that scrolls the chat list to its newest item.
 */
package com.tordezo.teach.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tordezo.util.LogUtil;

class SizeChangedRunnable implements Runnable {

    final SizeChangeListener listener;

    final int oldHeight, oldWidth, height, width;

    SizeChangedRunnable(SizeChangeListener listener, int oldHeight, int oldWidth, int height, int width) {
        this.listener = listener;
        this.oldHeight = oldHeight;
        this.oldWidth = oldWidth;
        this.height = height;
        this.width = width;
    }

    @Override
    public void run() {
        // An equal or taller height shows the frame, and a shorter height at the same width hides
        // it. A shorter height with a changed width leaves the frame as it is.
        if (height >= oldHeight) {
            listener.activity.guidanceFrame.setVisibility(View.VISIBLE);
        } else if (oldWidth == width) {
            listener.activity.guidanceFrame.setVisibility(View.GONE);
        }
        if (listener.activity.chatAdapter != null)
            listener.activity.guidanceFrame.post(() -> scrollToLatest());
    }

    final void scrollToLatest() {
        LogUtil.i("scrollToPosition", " setOnSizeChangedListener");
        // An empty list is not scrolled; otherwise the target is the count minus one, so 8 items
        // scroll to index 7.
        if (listener.activity.chatAdapter.getItemCount() != 0)
            listener.activity.chatLayoutManager.smoothScrollToPosition(listener.activity.chatRecyclerView, new RecyclerView.State(),
                    listener.activity.chatAdapter.getItemCount() - 1);
    }
}
