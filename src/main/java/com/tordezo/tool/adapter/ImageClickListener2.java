/*
 * Click listener for a reply photo. It keeps the image-loading listener and the image path, and on
 * click asks that listener to open the path in the image viewer.
 */
package com.tordezo.tool.adapter;

import android.view.View;

final class ImageClickListener2 implements View.OnClickListener {
  private final CommentImageListener owner;
  private final String path;

  private ImageClickListener2(CommentImageListener owner, String path) {
    this.owner = owner;
    this.path = path;
  }

  public static View.OnClickListener create(CommentImageListener owner, String path) {
    return new ImageClickListener2(owner, path);
  }

  private static View.OnClickListener createInstance(CommentImageListener owner, String path) {
    return new ImageClickListener2(owner, path);
  }

  @Override
  public void onClick(View view) {
    // The path was captured when the load finished, so it is the picture that was loaded into this
    // view.
    owner.openImage(path, view);
  }
}
