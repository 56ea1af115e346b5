/*
 * Click handler for a comment reply's audio area. It holds the adapter, the reply and the animated
 * bar drawable that were set up for one row at bind time. On click it passes all three, plus the
 * clicked view, to the adapter's onAudioClick, which plays that reply's first audio clip.
 */
package com.tordezo.tool.adapter;

import android.view.View;

import com.tordezo.http.entity.CommentReplyEntity;
import com.tordezo.tool.widgets.BarLoadingDrawable;

final class AudioClickListener implements View.OnClickListener {
  private final CommentReplyAdapter owner;
  private final CommentReplyEntity.ReplyDetail detail;
  private final BarLoadingDrawable widget;

  private AudioClickListener(CommentReplyAdapter owner, CommentReplyEntity.ReplyDetail detail, BarLoadingDrawable widget) {
    this.owner = owner;
    this.detail = detail;
    this.widget = widget;
  }

  /**
   * The adapter calls this on every bind. A recycled row therefore always gets a listener for the
   * reply it currently shows, not for an earlier one.
   */
  public static View.OnClickListener create(CommentReplyAdapter owner, CommentReplyEntity.ReplyDetail detail, BarLoadingDrawable widget) {
    return new AudioClickListener(owner, detail, widget);
  }

  private static View.OnClickListener createInstance(CommentReplyAdapter owner, CommentReplyEntity.ReplyDetail detail, BarLoadingDrawable widget) {
    return new AudioClickListener(owner, detail, widget);
  }

  @Override
  public void onClick(View view) {
    owner.onAudioClick(detail, widget, view);
  }
}
