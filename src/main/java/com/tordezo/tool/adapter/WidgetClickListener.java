/*
 * Click handler for a community comment's audio control. It holds the comment adapter, the comment
 * item and the animated bar drawable captured when the row was bound. On click it forwards all
 * three, plus the clicked view, to the adapter's onAudioClick.
 */
package com.tordezo.tool.adapter;

import android.view.View;

import com.tordezo.http.entity.biz.NewCommunityCommentData;
import com.tordezo.tool.widgets.BarLoadingDrawable;

final class WidgetClickListener implements View.OnClickListener {
  private final CommunityCommentAdapter adapter;
  private final NewCommunityCommentData.NewData data;
  private final BarLoadingDrawable widget;

  private WidgetClickListener(CommunityCommentAdapter adapter, NewCommunityCommentData.NewData data, BarLoadingDrawable widget) {
    this.adapter = adapter;
    this.data = data;
    this.widget = widget;
  }

  public static View.OnClickListener create(CommunityCommentAdapter adapter, NewCommunityCommentData.NewData data, BarLoadingDrawable widget) {
    return new WidgetClickListener(adapter, data, widget);
  }

  private static View.OnClickListener createInstance(CommunityCommentAdapter adapter, NewCommunityCommentData.NewData data, BarLoadingDrawable widget) {
    return new WidgetClickListener(adapter, data, widget);
  }

  @Override
  public void onClick(View view) {
    // Fixing the item and drawable at creation keeps playback and animation tied to the row that
    // created this listener.
    adapter.onAudioClick(data, widget, view);
  }
}
