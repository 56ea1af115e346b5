/*
 * Downloads a set of Source items in parallel and reports combined progress and the outcome
 * through a DownloadCallback. download resets the state and can split 100 evenly into each
 * source's proportion. It then posts onStart to the Handler and starts one DownloadUtil request
 * per source. Each request gets a SourceDownloadHandler that writes that source's progress and
 * file path back into it. The stopped flag is set on the first failure or once all sources have
 * files, and the handlers then ignore later events. ProgressDialogCallback is a DownloadCallback
 * that shows a progress dialog and offers retry or exit when a download fails.
 */
package com.tordezo.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.tordezo.BaseActivity;
import com.tordezo.business.dialog.DialogHelper;
import com.tordezo.tool.R;
import com.tordezo.teach.utils.ToStringHelper;

import java.util.Set;

/**
 * 批量下载文件的工具类
 */
public class MultiDownloadUtil {
    private static final String TAG = "MultiDownloadUtil.dw.";

    DownloadCallback callback;// 回调方法

    Set<Source> sources;// 数据源集合

    /**
     * Handler() binds to the looper of the thread that constructs this object, so onStart and the
     * final success callbacks run on that thread.
     */
    Handler handler = new Handler();// 用于post回调

    private Activity activity;// 下载时的上下文

    private boolean finished;// 是否结束下载

    private boolean stopped;// 是否停止下载


    public boolean download(Activity activity, Set<Source> sources, DownloadCallback callback,
            boolean autoCaculateProgress) {

        boolean result = false;
        LogUtil.i(TAG, "download list:" + ToStringHelper.iterableToString(sources));

        if (null != sources && !sources.isEmpty()) {

            if (autoCaculateProgress) {
                // For example, 3 sources give (1/3)*100 = 33.33, cast to 33, so the proportions
                // add up to 99 and the total progress peaks at 99; 7 sources give 14 each, for 98.
                int proportion = (int) ((1f / sources.size()) * 100);
                for (Source aSource : sources) {
                    aSource.proportion = proportion;
                }
            }

            // Clears the stopped and finished flags of an earlier run before the new activity,
            // sources and callback are stored.
            reset();

            this.activity = activity;
            this.sources = sources;
            this.callback = callback;
            // onStart
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (null != callback) {
                        callback.onStart();
                    }
                }
            });

            // download
            for (Source aSource : sources) {
                downloadSource(aSource);
            }

            // true only means the requests were started; a null or empty set returns false and
            // calls no callback.
            result = true;
        } else {
            LogUtil.error(TAG, "sourceList is empty");
        }

        return result;
    }

    private void reset() {
        LogUtil.i(TAG, "reset");

        callback = null;
        activity = null;

        sources = null;

        setStopped(false);

        setFinished(false);

    }

    public void cancel() {
        if (null != activity) {
            // Does nothing before the first download; it sets no stopped flag and calls no
            // callback.
            DownloadUtil.cancelDownload(activity);
        }
    }


    private void downloadSource(Source source) {
        LogUtil.i(TAG, "Download:" + source);
        if (null != source) {
            DownloadUtil.downloadWithHandler(
                    activity,
                    source.url,
                    new SourceDownloadHandler(this, activity, DownloadUtil.FileDownloadHandler.FLAG_ALLOW_MOBILE,
                            source));
        }
    }

    /**
     * A source counts as done once its downloadedFilePath is non-empty; sources must already be
     * set, which download does.
     */
    final boolean allDownloaded() {
        boolean result = true;
        for (Source aSource : sources) {
            if (TextUtils.isEmpty(aSource.downloadedFilePath)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        LogUtil.i(TAG, "setStopped, stopped:" + stopped);
        this.stopped = stopped;
    }

    /**
     * Each source's progress is already scaled by its proportion; for example, two sources with
     * proportion 50, one finished (50) and one at 40 percent (20), give 70.
     */
    final int totalProgress() {
        int totalProgress = 0;
        for (Source source : sources) {
            totalProgress += source.progress;
        }
        return totalProgress;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * 单个资源的描述
     */
    public static class Source {

        public String url; // 资源URL
        public int type; // 资源类型
        /**
         * 该资源占总进度的比例[1,100] , 该属性的设置并非总是用户设置,如果用户传递参数数采用等比方式计算, 该属性将会被重新设置(详见download()方法)
         */
        public int proportion;

        public String downloadedFilePath; // 资源下载完之后的本地路径

        public int progress; // 该资源的当前下载进度，实际是上面的proportion % * downloadPercent计算的值

        /**
         * Optional; SourceDownloadHandler calls it with the file path when this source finishes,
         * before it raises this source's progress to full.
         */
        FileDownloadListener listener;

        public Source(String url, int type, int proportion, FileDownloadListener listener) {
            this.url = url;
            this.type = type;
            this.proportion = proportion;
            this.listener = listener;
        }

        @Override
        public String toString() {
            return "Source{" + "url='" + url + '\'' + ", type=" + type + ", proportion=" + proportion
                    + ", downloadedFilePath='" + downloadedFilePath + '\'' + ", progress=" + progress + '}';
        }
    }


    public static abstract class ProgressDialogCallback implements DownloadCallback {

        /**
         * Passed to the failure dialog to decide whether it can be dismissed without a button.
         */
        private boolean cancelable = true;

        private ProgressDialog progressDialog;

        /** 可为空 */
        DownloadListener cancelListener;

        BaseActivity activity;

        public ProgressDialogCallback(BaseActivity activity, boolean cancelable, DownloadListener cancelListener) {
            this.activity = activity;
            this.cancelable = cancelable;
            this.cancelListener = cancelListener;
        }

        @Override
        public void onStart() {
            LogUtil.i(TAG, "dw.onStart");
            // The cancel button reaches onCancelClicked through CancelClickListener.
            progressDialog = DialogUtil.createProgressDialogWithButton(activity, R.string.biz_download_dub, false,
                    activity.getString(R.string.biz_cancel), CancelClickListener.create(this));

            if (null != progressDialog && !progressDialog.isShowing()) {
                progressDialog.show();
            }

        }

        /**
         * Only notifies cancelListener; it neither cancels the download nor closes the dialog
         * itself.
         */
        final void onCancelClicked(DialogInterface dialog, int which) {
            if (null != cancelListener) {
                cancelListener.onCancel();
            }
        }

        @Override
        public void onFinish() {
            LogUtil.i(TAG, "dw.onFinish");

            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }

        @Override
        public void onProgress(int progress) {
            if (null != progressDialog && progressDialog.isShowing()) {
                // progress is the summed total from totalProgress, at most the sum of the
                // proportions.
                progressDialog.setProgress(progress);
            }
        }

        @Override
        public void onFailed() {
            LogUtil.i(TAG, "dw.onFailed");
            // Retry reaches cancelListener.onStart through RetryCallback, and exit finishes the
            // activity.
            DialogHelper.showConfirmDialog(activity, null, activity.getString(R.string.dub_download_failed),
                    activity.getString(R.string.dub_download_retry), activity.getString(R.string.dub_download_exit),
                    new RetryCallback(this), cancelable);
        }

    }


    /**
     * 下载中状态的回调方法
     */
    public static interface DownloadCallback {
        /**
         * 下载任务开始回调
         */
        public void onStart();

        /**
         * 下载进度回调(所有资源累计会具体进度之和)
         * 
         * @param progress 总进度
         */
        public void onProgress(int progress);

        /**
         * 成功下载回调, 只回调一次
         * 
         * @param sources 下载成功的资源
         */
        public void onSuccess(Set<Source> sources);

        /**
         * 下载任务结束,只回调一次
         */
        public void onFinish();

        /**
         * 下载失败
         */
        public void onFailed();
    }

    /**
     * Called per source once its file path is known.
     */
    public static interface FileDownloadListener {
        /**
         * 下载成功回调
         * 
         * @param downloadFilePath 下载的文件路径参考
         * @param source 从该source下载
         */
        void onFileDownloaded(String downloadFilePath, Source source);
    }

    /**
     * onStart is called by the retry path, and onCancel by the cancel button of the progress
     * dialog.
     */
    public interface DownloadListener {
        void onStart();

        void onCancel();
    }
}
