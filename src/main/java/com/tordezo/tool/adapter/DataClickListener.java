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
  private final CommunityCommentAdapter.CommunityItemViewHolder holder;

  private DataClickListener(CommunityCommentAdapter adapter, NewCommunityCommentData.NewData data, CommunityCommentAdapter.CommunityItemViewHolder holder) {
    this.adapter = adapter;
    this.data = data;
    this.holder = holder;
  }

  public static View.OnClickListener create(CommunityCommentAdapter adapter, NewCommunityCommentData.NewData data, CommunityCommentAdapter.CommunityItemViewHolder holder) {
    return new DataClickListener(adapter, data, holder);
  }

  private static View.OnClickListener createInstance(CommunityCommentAdapter adapter, NewCommunityCommentData.NewData data, CommunityCommentAdapter.CommunityItemViewHolder holder) {
    return new DataClickListener(adapter, data, holder);
  }

  @Override
  public void onClick(View view) {
    adapter.onLikeClick(data, holder, view);
  }
}
