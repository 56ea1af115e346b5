/*
 * Image-loading callback for one reply row's picture. When the bitmap arrives, it sizes the row's
 * photo view to fit the bitmap and only then makes the photo clickable. A click then reaches
 * openImage, which asks the adapter to open the full-screen viewer.
 */
package com.tordezo.tool.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.tordezo.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class CommentImageListener implements ImageLoadingListener {
  final CommentReplyAdapter adapter;
  final CommentReplyAdapter.ReplyViewHolder holder;
  final String path;

  CommentImageListener(CommentReplyAdapter adapter, CommentReplyAdapter.ReplyViewHolder holder, String path) {
    this.adapter = adapter;
    this.holder = holder;
    this.path = path;
  }

  @Override
  public void onLoadingStarted(String imageUri, View view) {

  }

  @Override
  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

  }

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    // The adapter clears the photo's click listener before loading. Until this runs, a tap on the
    // photo does nothing.
    ImageLoaderUtil.fitImageViewToBitmap(adapter.context, holder.photo, loadedImage);
    holder.photo.setOnClickListener(ImageClickListener2.create(this, path));
  }

  @Override
  public void onLoadingCancelled(String imageUri, View view) {
  }

  /**
   * The view argument is not used. Only the captured path is passed on.
   */
  final void openImage(String path, View view) {
    adapter.openImageViewer(path);
  }
}
