/*
 * Adapts ChatAdapter's ItemClickListener to TeachingActivityFT by forwarding each click's position
 * and ChatItem unchanged to the activity's onItemClick. Instances come only from create, since the
 * constructor is private.
 */
package com.tordezo.teach.activity;

import com.tordezo.teach.entity.ChatItem;
import com.tordezo.teach.widget.ChatAdapter;

final class TeachingItemClickListener implements ChatAdapter.ItemClickListener {
  private final TeachingActivityFT activity;

  private TeachingItemClickListener(TeachingActivityFT activity) {
    this.activity = activity;
  }

  public static ChatAdapter.ItemClickListener create(TeachingActivityFT activity) {
    return new TeachingItemClickListener(activity);
  }

  @Override public void onClick(int position, ChatItem chatItem) {
    activity.onItemClick(position, chatItem);
  }
}
