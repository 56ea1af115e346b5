/*
 * Handles one source's download events and writes the results into the shared MultiDownloadUtil
 * and its Source. On success it stores the file path, notifies the source's listener and raises
 * this source to full progress. When every source then has a path, it marks the downloader stopped
 * and posts the final callbacks. On failure it marks the downloader stopped and reports onFailed
 * and then onFinish at once. Events that arrive once the downloader is stopped are ignored by
 * onSuccess, onFailure and onProgress.
 */
package com.tordezo.util;

import android.content.Context;

import java.io.File;

import org.apache.http.Header;

/**
* 用于单次下载的回调
*/
class SourceDownloadHandler extends DownloadUtil.FileDownloadHandler {
   private static final String TAG = "MultiDownloadUtil.dw.";

   final MultiDownloadUtil downloader;
   final MultiDownloadUtil.Source source;

   SourceDownloadHandler(MultiDownloadUtil downloader, Context context, int flags, MultiDownloadUtil.Source source) {
       super(context, flags);
       this.downloader = downloader;
       this.source = source;
   }

   @Override
   public void onSuccess(int statusCode, Header[] headers, File file) {
       LogUtil.i(TAG, "onSuccess source:" + source);

       if (downloader.isStopped()) {
           LogUtil.error(TAG, "already stopped");
           return;
       }

       // A null file returns here without a path, so allDownloaded stays false and this event
       // reports neither success nor failure.
       if (null == file) {
           LogUtil.error(TAG, "downloaded file is null");
           return;
       }

       String filePath = file.getAbsolutePath();
       LogUtil.i(TAG, "downloaded filePath:" + filePath);
       source.downloadedFilePath = filePath;

       // notify finish
       LogUtil.i(TAG, "dw.notify 100 percent");

       if(source.listener != null){
           source.listener.onFileDownloaded(filePath, source);
       }

       // Goes through onProgress, so this source's share reaches its full proportion before
       // completion is checked.
       onProgress(100); // make notify download progress to 100%

       if (downloader.allDownloaded()) {
           LogUtil.i(TAG, "allFileDownloaded");

           // Set before posting, so events that still arrive from other requests are dropped.
           downloader.setStopped(true);

           downloader.handler.post(DownloadFinishRunnable.create(this));
       }

   }

   final void notifyAllFinished() {

       // finished is set only when a callback exists, and onSuccess receives the whole source set
       // with every downloadedFilePath filled.
       if (null != downloader.callback) {
           downloader.setFinished(true);
           downloader.callback.onSuccess(downloader.sources);
           downloader.callback.onFinish();
       }
   }

   @Override
   public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
       LogUtil.error(TAG, "onFailure source:" + source);

       if (downloader.isStopped()) {
           LogUtil.error(TAG, "already stopped");
           return;
       }

       downloader.setStopped(true);

       if (null != downloader.callback) {
           downloader.callback.onFailed();
           downloader.callback.onFinish();
       }
   }


   @Override
   public void onStart() {
       LogUtil.i(TAG, "onStart source:" + source);
       if (downloader.isStopped()) {
           LogUtil.error(TAG, "already stopped");
       }
   }

   @Override
   public void onFinish() {
       LogUtil.i(TAG, "onFinish source:" + source);
       if (downloader.isStopped()) {
           LogUtil.error(TAG, "already stopped");
       }
   }

   @Override
   public void onProgress(int progress) {

       if (downloader.isStopped()) {
           LogUtil.error(TAG, "already stopped");
           return;
       }
       // 更新对应资源的进度
       source.progress = source.proportion * progress / 100;

       // The source's share was just computed in integer math as proportion * progress / 100, e.g.
       // 33 * 50 / 100 = 16; the total adds up every source's share.
       int totalProgress = downloader.totalProgress();

       if (null != downloader.callback) {
           downloader.callback.onProgress(totalProgress);
       }
   }

}
