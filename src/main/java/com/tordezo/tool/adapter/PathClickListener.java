/*
 * Click listener that keeps an image-loading listener and an image path. On click it calls that
 * listener's openImage with the stored path, which opens the adapter's image viewer for it.
 */
package com.tordezo.tool.adapter;

import android.view.View;

final class PathClickListener implements View.OnClickListener {
  private final CommentImageListener owner;
  private final String path;

  private PathClickListener(CommentImageListener owner, String path) {
    this.owner = owner;
    this.path = path;
  }

  public static View.OnClickListener create(CommentImageListener owner, String path) {
    return new PathClickListener(owner, path);
  }

  private static View.OnClickListener createInstance(CommentImageListener owner, String path) {
    return new PathClickListener(owner, path);
  }

  @Override
  public void onClick(View view) {
    owner.openImage(path, view);
  }
}
