/*
 * Handles the buttons of the download failure dialog. The positive button posts a RetryRunnable to
 * the activity's decor view, which later calls onRetry and so cancelListener.onStart. The negative
 * button finishes the activity.
 */
package com.tordezo.util;

import com.afollestad.materialdialogs.MaterialDialog;

class RetryCallback extends MaterialDialog.ButtonCallback {
   private static final String TAG = "MultiDownloadUtil.dw.";

   final MultiDownloadUtil.ProgressDialogCallback progressCallback;

   RetryCallback(MultiDownloadUtil.ProgressDialogCallback progressCallback) {
       this.progressCallback = progressCallback;
   }

   @Override
   public void onPositive(MaterialDialog dialog) {
       super.onPositive(dialog);
       LogUtil.i(TAG, "dw.go to retry");
       // Posting runs the retry later on the activity's UI thread, after this click has been
       // handled.
       progressCallback.activity.getWindow().getDecorView().post(RetryRunnable.create(this));
   }

   final void onRetry() {
       if (null != progressCallback.cancelListener) {
           progressCallback.cancelListener.onStart();
       }
   }

   @Override
   public void onNegative(MaterialDialog dialog) {
       super.onNegative(dialog);
       LogUtil.i(TAG, "dw.exit");
       progressCallback.activity.finish();
   }
}
