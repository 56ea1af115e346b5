package com.tordezo.tool.adapter;

import android.view.View;

import com.tordezo.http.entity.biz.NewCommunityCommentData;

/**
 * Click handler that holds one comment item and its view holder from creation, so a click always
 * acts on the row it was bound to. It forwards to the adapter's onLikeClick.
 */
final class DataClickListener implements View.OnClickListener {
  private final CommunityCommentAdapter adapter;
  private final NewCommunityCommentData.NewData data;
  private final CommunityCommentAdapter.CommunityItemViewHolder listener;

  private DataClickListener(CommunityCommentAdapter adapter, NewCommunityCommentData.NewData data, CommunityCommentAdapter.CommunityItemViewHolder listener) {
    this.adapter = adapter;
    this.data = data;
    this.listener = listener;
  }

  public static View.OnClickListener create(CommunityCommentAdapter adapter, NewCommunityCommentData.NewData data, CommunityCommentAdapter.CommunityItemViewHolder listener) {
    return new DataClickListener(adapter, data, listener);
  }

  private static View.OnClickListener createInstance(CommunityCommentAdapter adapter, NewCommunityCommentData.NewData data, CommunityCommentAdapter.CommunityItemViewHolder listener) {
    return new DataClickListener(adapter, data, listener);
  }

  @Override
  public void onClick(View view) {
    adapter.onLikeClick(data, listener, view);
  }
}
