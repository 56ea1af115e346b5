/*
 * Downloads a URL to a local file with one shared asynchronous HTTP client and reports the outcome
 * to FileDownloadHandler callbacks. startDownload checks the URL and picks the target file, by
 * default the URL's MD5 plus its extension in PathConfig.downloadDir. It creates the folder,
 * answers at once if the file exists unless forcing is set, and asks before using a non-Wi-Fi
 * network. doDownload then writes to a sibling ".temp" file. A shared map keyed by that temp path
 * holds one DownloadResponseHandler per running transfer, so a second request for the same target
 * joins its handler list instead of starting another request. On success the temp file is renamed
 * to the target. Handlers drop their context when an EventBus event carries it, and are skipped
 * afterwards unless flagged otherwise.
 */
package com.tordezo.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tordezo.config.PathConfig;
import com.tordezo.tool.R;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.Header;

/** 文件下载相关的工具类 */
public class DownloadUtil {

    /**
     * These negative codes are sent as the statusCode of onFailure for local failures, so they
     * never match a positive HTTP status.
     */
    public static final int CODE_RENAME_FAILED = -1;
    public static final int CODE_PATH_CREATE_FAILED = -2;
    public static final int CODE_URL_ERROR = -3;
    public static final int CODE_URL_EMPTY = -4;
    /* 没有wifi时 onFailure 的参数 */
    public static int NO_WIFI_ERROR_CODE = -100;

    // 文件存在
    public static final int CODE_FILE_EXISTS = 1;

    /**
     * The static block below assigns a newly configured client over this one, so requests use the
     * headers, timeout and certificate set there.
     */
    private static com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();

    // 存放所有 DownloadHandler 的键值对 key为文件的绝对路径+临时.temp ；value为对应的 DownloadHandler
    private static Map<String, DownloadResponseHandler> downloadHandlers;

    // 下载临时文件后缀
    private static final String TEMP_SUFFIX = ".temp";

    /**
     * Created in the static block with new Handler(), so it posts to the Looper of whichever
     * thread first initialises this class. Early results are posted through it, so callbacks
     * arrive later even when the answer is known at once.
     */
    private static Handler mainHandler;

    /**
     * Looks only at the default URL-derived path and not at the ".temp" file. A download still in
     * progress, or one saved to a custom path, is therefore reported as null.
     */
    public static File getCachedFile(String url) {
        File file = getDefaultFile(url);

        return !file.exists() ? null : file;
    }

    // 取消下载
    public static void cancelDownload(Context context) {
        LogUtil.log(TAG, "cancelDownload context=" + context);
        httpClient.cancelRequests(context, true);
    }

    /**
     * With a null context no Wi-Fi dialog can be shown, so without Wi-Fi and without
     * FLAG_ALLOW_MOBILE this request fails.
     */
    public static void download(String url) {
        LogUtil.log(TAG, "get url:" + url);
        download(null, url);
    }

    public static void download(Context context, String url) {
        LogUtil.log(TAG, "get url:" + url);

        // The handler has no context and FLAG_NONE, and startDownload copies the argument into it.
        // When download(url) passes null, every notify loop skips this handler, and only the file
        // written to disk matters.
        FileDownloadHandler fHandler = new FileDownloadHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

            }
        };
        downloadWithHandler(context, url, fHandler);
    }

    /**
     * 下载
     * 
     * @param context
     * @param url
     * @param handler
     */
    public static void downloadWithHandler(Context context, String url, FileDownloadHandler handler) {
        LogUtil.log(TAG, "get url:" + url);
        // A null file makes startDownload derive the target path from the URL.
        startDownload(context, url, null, handler);
    }

    /**
     * 下载文件
     * 
     * @param context
     * @param url
     *            下载文件的地址
     * @param filepath
     *            文件下载到的路径
     */
    @SuppressWarnings("unused")
    private static void downloadToPath(Context context, String url, String filepath,
            FileDownloadHandler handler) {
        LogUtil.log(TAG, "get url:" + url + "filepath=" + filepath);
        // An empty path falls back to the URL-derived file name.
        startDownload(context, url, TextUtils.isEmpty(filepath) ? null : new File(filepath), handler);
    }

    /**
     * 开始下载文件
     * 
     * @param url
     *            下载文件的地址
     * @param file
     *            文件下载到的位置，为null时按url生成
     */
    private static void startDownload(final Context context, final String url, File file,
            final FileDownloadHandler handler) {
        LogUtil.log(TAG, "get url:" + url);
        // Without a handler there is nowhere to report to, so the request is dropped after logging
        // and no callback runs.
        if (handler == null) {// handler 一定不能为null
            LogUtil.error(TAG, "FileDownloadHandler can not be null in DownloadUtil");
            return;
        }

        /* 如果handler绑定contex为空则重置其 */
        if (handler.getContext() == null) {
            handler.setContext(context);
        }

        if (TextUtils.isEmpty(url)) {
            LogUtil.error(TAG, "url  == null,post handler.onFailure");
            AbnormalInfoFeedback.reportInvalidResourceUrl(url);
            final File targetFile = file;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the Runnable because onEvent may clear the context
                    // between posting and running.
                    if (handler.getContext() != null) {
                        handler.onFailure(CODE_URL_EMPTY, null, new Throwable(
                                "download url can not be empty"), targetFile);
                    }
                    // EventBus unregistration happens whether or not the callback ran.
                    handler.unregister();
                }
            });
            return;
        }

        if (file == null) {
            LogUtil.log(TAG, "file == null , get a default file by url");
            file = getDefaultFile(url);
        }

        // 如果存放文件目录不存在并且创建不成功
        String filePath = file.getParent();
        // A bare name has no parent. For example, new File("a.apk") is moved to downloadDir/a.apk.
        if (filePath == null) {
            file = new File(PathConfig.downloadDir, file.getName());
            filePath = file.getParent();
        }
        File fileDir = new File(filePath);
        // mkdirs() returns false for a folder that already exists, which is why exists() is tested
        // first.
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            LogUtil.error(TAG, "downloead   file.mkdirs error,so return handler.onFailure PATH_CREATED_FAILED");
            final File targetFile = file;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler.getContext() != null) {
                        handler.onFailure(CODE_PATH_CREATE_FAILED,
                                null,
                                new Throwable("被下载文件创建失败，请尝试退出应用重新打开, 文件:" + targetFile.getAbsolutePath()),
                                targetFile);
                    }
                    handler.unregister();
                    AbnormalInfoFeedback.reportFileCreateFailed(url);
                }
            });
            return;
        }

        /********************************************************************************************
         * 如果本地文件存在 并且forceDownload==false return ok
         *********************************************************************************************/
        if (file.exists() && (handler.flags & FileDownloadHandler.FLAG_FORCE_DOWNLOAD) != FileDownloadHandler.FLAG_FORCE_DOWNLOAD) {
            LogUtil.log(TAG, "file is exists and forceDownload == false ,return handler.onSuccess");
            final File targetFile = file;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler.getContext() != null) {
                        handler.onSuccess(CODE_FILE_EXISTS, null, targetFile);
                    }
                    handler.unregister();
                }
            });
            return;
        }

        /********************************************************************************************
         * 如果没有wifi 并且isAllowMobile==false 则提示dialog, 是否继续下载 下载设置context or 无wifi时 return
         * fail
         *********************************************************************************************/
        if ((handler.flags & FileDownloadHandler.FLAG_ALLOW_MOBILE) == FileDownloadHandler.FLAG_ALLOW_MOBILE
                || ScreenUtil2.isWifiConnected()) {
            doDownload(context, url, file, handler);
        } else {
            // Only an Activity context can host the confirmation dialog.
            boolean canShow = false;
            if (context != null) {
                if (context instanceof Activity)
                    canShow = true;
            }
            if (canShow) {
                LogUtil.log(TAG, "isWifiConnected  == false and context == activity ,so show no_wifi_dialog");
                final File dialogFile = file;
                // Only the positive button starts the download. Declining the dialog sends a
                // failure to the handler.
                DialogUtil.showConfirmWithCancel(context,
                        context.getString(R.string.download_no_wifi),
                        context.getString(R.string.continue_download), new MaterialDialog.ButtonCallback() {
                            /**
                             * 点击是
                             */
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                doDownload(context, url, dialogFile, handler);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                if (handler.getContext() != null) {
                                    handler.onFailure(NO_WIFI_ERROR_CODE, null,
                                            new Throwable("no wifi connection"), dialogFile);
                                }
                                handler.unregister();
                            }
                        });
            } else {
                LogUtil.log(TAG,
                        "isWifiConnected  == false but context != activity,so return handler.onFailure");
                handler.onFailure(NO_WIFI_ERROR_CODE, null, new Throwable("no wifi connection"), file);

                final File targetFile = file;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler.getContext() != null) {
                            handler.onFailure(NO_WIFI_ERROR_CODE, null,
                                    new Throwable("当前无wifi，下载会耗费大量流量"), targetFile);
                        }
                        handler.unregister();
                        AbnormalInfoFeedback.reportWifiNotOpened(url);
                    }
                });
            }
        }
    }

    /**
     * 下载操作
     */
    private static void doDownload(Context context, final String url, final File file,
            final FileDownloadHandler handler) {
        LogUtil.log(TAG, "download  url=" + url + ",file=" + file);
        // For example, downloadDir/abc.apk downloads into downloadDir/abc.apk.temp. This absolute
        // temp path is the key in downloadHandlers.
        File tempFile = new File(file.getAbsolutePath() + TEMP_SUFFIX);
        /* 如果该目标文件的临时文件正在下载，则合并handler */
        if (tempFile.exists()) {
            LogUtil.log(TAG, "download  tempFile already exist");
            // A temp file with a live map entry means the same target is already downloading. This
            // handler then joins that transfer and gets onStart at once. A leftover temp file with
            // no entry falls through, and a new request writing to it is started.
            if (downloadHandlers.containsKey(tempFile.getAbsolutePath())) {
                DownloadResponseHandler responseHandler = downloadHandlers.get(tempFile
                        .getAbsolutePath());
                responseHandler.addHandler(handler);
                handler.onStart();
                return;
            }
        } else {
            try {
                // A failed create is only logged. The response handler still writes to this path.
                boolean result = tempFile.createNewFile();
                LogUtil.log(TAG, "download  tempFile.createNewFile:" + result);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        /* 下载文件 */
        try {
            // createResponseHandler runs before get(), so the map entry already exists when get()
            // throws.
            httpClient.get(context, url, createResponseHandler(context, url, tempFile, handler));
        } catch (IllegalArgumentException e) {
            LogUtil.error(TAG, "downloead error from client, return handler.onFailure CODE_URL_ERROR");
            // The entry and temp file are removed so a later request does not join a transfer that
            // never started.
            removeFromHandlerMap(tempFile.getAbsolutePath());
            tempFile.delete();
            final IllegalArgumentException formatException = e;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler.getContext() != null) {
                        handler.onFailure(CODE_URL_ERROR, null,
                                new Throwable("url format error:" + formatException.getMessage()), file);
                    }
                    handler.unregister();
                    AbnormalInfoFeedback.reportInvalidResourceUrl(url);
                }
            });
        }
    }

    /**
     * Creates the receiver that writes to the given (temp) file, attaches the first handler and
     * stores it under the file's absolute path. This must happen before the request runs so that
     * concurrent requests can find it.
     */
    public static com.loopj.android.http.FileAsyncHttpResponseHandler createResponseHandler(Context context,
            String url, File file, FileDownloadHandler handler) {
        LogUtil.log(TAG, "getHandler url:" + url + ",file=" + file);
        DownloadResponseHandler responseHandler = new DownloadResponseHandler(file);
        responseHandler.addHandler(handler);
        downloadHandlers.put(file.getAbsolutePath(), responseHandler);
        return responseHandler;
    }

    /** 从队列中删除一个handler */
    private static void removeFromHandlerMap(String absolutePath) {
        LogUtil.log(TAG, "deleteFromHandlerMap absolutePath:" + absolutePath);
        if (downloadHandlers.containsKey(absolutePath)) {
            downloadHandlers.remove(absolutePath);
        }
    }

    /**
     * 以源文件 url的md5 作为默认文件名
     */
    private static File getDefaultFile(String url) {
        LogUtil.log(TAG, "getDefaultFile url:" + url);
        String fileName = getDefaultFileName(url);
        return new File(PathConfig.downloadDir, fileName);
    }

    /**
     * 以源文件 url的md5 作为默认文件名
     */
    private static String getDefaultFileName(String url) {
        LogUtil.log(TAG, "getDefaultFileName url:" + url);
        // This name is used only for an empty URL. startDownload rejects those first, so it can
        // appear only through getCachedFile.
        String fileName = "defaultFileName";
        if (!TextUtils.isEmpty(url)) {
            String fileExtension = getFileExtension(url);
            fileName = CryptoUtil.md5(url);
            /* 保留原扩展名 */
            if (fileExtension != null) {
                fileName += ("." + fileExtension);
            }
        }
        return fileName;
    }

    // 获取文件的扩展名
    private static String getFileExtension(String url) {
        String extension = null;
        if (!TextUtils.isEmpty(url) && url.contains(".")) {
            // Takes everything after the last dot of the whole URL. "a.apk" gives "apk", and
            // "a.apk?v=2" gives "apk?v=2".
            extension = url.substring(url.lastIndexOf(".") + 1);
        }
        return extension;
    }

    private static void prepare(Context context) {
    }

    public DownloadUtil() {
    }

    static {
        httpClient = new com.loopj.android.http.AsyncHttpClient();
        // Applies to every download request made through this client.
        httpClient.addHeader("Accept",
                "application/json,text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        // The timeout is in milliseconds: 15 * 1000 = 15 seconds.
        httpClient.setTimeout(15 * 1000);
        SslCertificateUtil.addQiniuCertificate(httpClient.getHttpClient());
        // synchronizedMap makes each single get, put and remove call atomic on this shared map.
        downloadHandlers = Collections.synchronizedMap(new WeakHashMap<String, DownloadResponseHandler>());

        // Creates the default download folder once at class load. startDownload still checks each
        // target's folder itself.
        File downloadDirFile = new File(PathConfig.downloadDir);
        if (!downloadDirFile.exists()) {
            downloadDirFile.mkdirs();
        }

        mainHandler = new Handler();
    }

    private static String TAG = DownloadUtil.class.getName();

    // 纯文件下载
    private static class DownloadResponseHandler extends com.loopj.android.http.FileAsyncHttpResponseHandler {
        /**
         * This is the ".temp" file being written, not the final target.
         */
        private File file;
        /**
         * Every FileDownloadHandler waiting on this transfer, in join order. Each notify method
         * walks this list.
         */
        private List<FileDownloadHandler> handlers;

        public DownloadResponseHandler(File file) {
            super(file);
            this.file = file;
            handlers = new ArrayList<FileDownloadHandler>();
        }

        public void addHandler(FileDownloadHandler handler) {
            LogUtil.log(TAG, "register FileDownloadHandler");
            handlers.add(handler);
        }

        @Override
        public void onCancel() {
            LogUtil.log(TAG, "onCancel  deleteFromHandlerMap");
            // Removing the entry means a later request for the same target starts a new transfer
            // instead of joining this one.
            removeFromHandlerMap(file.getAbsolutePath());
            notifyCancel();
        }

        @Override
        public void onRetry(int retryNo) {
            LogUtil.log(TAG, "onRetry  retryNo=" + retryNo);
            super.onRetry(retryNo);
            notifyRetry();
        }

        @Override
        public void onStart() {
            LogUtil.log(TAG, "download onStart");
            notifyStart();
        }

        /**
         * The file passed in here is the temp file.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                Throwable throwable, File file) {
            LogUtil.log(TAG, "download onFailure  statuscode=" + statusCode + ",headers="
                    + headers + ",throwable=" + throwable.getMessage() + ",file="
                    + file.getAbsolutePath());
            removeFromHandlerMap(file.getAbsolutePath());

            // The library reports 0 when no HTTP response arrived, so that case gets a
            // network-check message instead of the raw throwable.
            notifyFailure(statusCode, headers, statusCode == 0 ? new Throwable("下载失败，请检查网络状态") : throwable, file);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            LogUtil.log(TAG, "download onSuccess  statuscode=" + statusCode + ",file="
                    + file.getAbsolutePath());

            String filePath = file.getAbsolutePath();
            removeFromHandlerMap(filePath);

            // Strips the 5-character ".temp" suffix, so ".../abc.apk.temp" becomes ".../abc.apk".
            String rawFilePath = filePath.substring(0, filePath.length() - TEMP_SUFFIX.length());
            File rawFile = new File(rawFilePath);
            LogUtil.log(TAG, "download onSuccess  file.renameto->" + rawFilePath);
            // If the rename fails, handlers get CODE_RENAME_FAILED with the target file, and
            // whatever is at the target path is then deleted.
            boolean isRenameSuccess = file.renameTo(rawFile);
            if (!isRenameSuccess) {
                LogUtil.log(TAG, "download onSuccess  but file rename failed,file.renameto "
                        + isRenameSuccess);
                notifyFailure(CODE_RENAME_FAILED, null, new Throwable("file rename failed"), rawFile);
                rawFile.delete();
            } else {
                notifySuccess(statusCode, headers, rawFile);
            }

        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            notifyProgress(bytesWritten, totalSize);
        }

        @Override
        public void onFinish() {
            LogUtil.log(TAG, "download onFinish");
            notifyFinish();
        }

        /**
         * 启动handler
         */
        private void notifyStart() {
            LogUtil.log(TAG, "startHandler");
            for (FileDownloadHandler handler : handlers) {
                // A handler whose context has been cleared, and which lacks
                // FLAG_NOTIFY_WITHOUT_CONTEXT, gets no further callbacks.
                if (handler.context == null && !handler.isNotifyWithoutContext()) {
                    continue;
                }
                handler.onStart();
            }
        }

        /**
         * 成功handler
         */
        private void notifySuccess(int statuscode, Header[] headers, File file) {
            LogUtil.log(TAG, "successHandler");
            for (FileDownloadHandler handler : handlers) {
                if (handler.context == null && !handler.isNotifyWithoutContext()) {
                    continue;
                }
                handler.onSuccess(statuscode, headers, file);
            }
        }

        /**
         * 失败handler
         */
        private void notifyFailure(int statuscode, Header[] headers,
                Throwable throwable, File file) {
            LogUtil.log(TAG, "failureHandler");
            for (FileDownloadHandler handler : handlers) {
                if (handler.context == null && !handler.isNotifyWithoutContext()) {
                    continue;
                }
                handler.onFailure(statuscode, headers, throwable, file);
            }
        }

        /**
         * 进行百分比
         */
        private void notifyProgress(int bytesWritten, int totalSize) {
            // Uses double arithmetic so bytesWritten * 100 cannot overflow int on large files. For
            // example, 512 of 2048 bytes gives 25.
            int progress = (int) (bytesWritten * 100.0 / totalSize);

            for (FileDownloadHandler handler : handlers) {
                if (handler.context == null && !handler.isNotifyWithoutContext()) {
                    continue;
                }
                handler.onProgress(progress);
            }
        }

        /**
         * 结束handler
         */
        private void notifyFinish() {
            LogUtil.log(TAG, "finishHandler");
            for (FileDownloadHandler handler : handlers) {
                LogUtil.log(TAG, "finishHandler  mContext="
                        + ((handler.context == null) ? "null" : handler.context.toString()));
                if (handler.context == null && !handler.isNotifyWithoutContext()) {
                    continue;
                }
                // onFinish comes last for a transfer, so each handler it reaches is unregistered
                // from EventBus here.
                handler.onFinish();
                handler.unregister();
            }
        }

        /**
         * 取消handler
         */
        private void notifyCancel() {
            LogUtil.log(TAG, "cancelHandler");
            for (FileDownloadHandler handler : handlers) {
                if (handler.context == null && !handler.isNotifyWithoutContext()) {
                    continue;
                }
                handler.onCancel();
                handler.unregister();
            }
        }

        /**
         * 重试handler
         */
        private void notifyRetry() {
            LogUtil.log(TAG, "retryHandler");
            for (FileDownloadHandler handler : handlers) {
                // Retries reach every handler, including those whose context was cleared.
                handler.onRetry();
            }
        }

    }// end class DownloadResponseHandler

    /**
     * Callback target for one download request. Its context controls whether callbacks are still
     * delivered, and its flags bits control forcing, mobile-data use and delivery without a
     * context. Only handlers built with a non-null context register on EventBus, where onEvent can
     * clear that context.
     */
    public abstract static class FileDownloadHandler {
        /**
         * Bit flags that are combined with |. For example, FLAG_FORCE_DOWNLOAD | FLAG_ALLOW_MOBILE
         * = 3 re-downloads existing files and skips the Wi-Fi prompt.
         */
        public static int FLAG_FORCE_DOWNLOAD = 1;
        public static int FLAG_ALLOW_MOBILE = 2;
        public static int FLAG_NOTIFY_WITHOUT_CONTEXT = 4; // 没有上下文也要通知handler
        public static int FLAG_NONE = 0;

        /**
         * Set to null by onEvent. After that, notify loops skip this handler unless
         * FLAG_NOTIFY_WITHOUT_CONTEXT is set.
         */
        private Context context;
        private int flags = FLAG_NONE;

        public FileDownloadHandler(Context context, int flags) {
            this.context = context;
            this.flags = flags;
            // Registers on the default EventBus only when there is a context to watch.
            if (this.context != null) {
                de.greenrobot.event.EventBus.getDefault().register(this);
            }
        }

        public FileDownloadHandler(Context context) {
            this(context, FLAG_NONE);
        }

        public FileDownloadHandler() {
            this(null, FLAG_NONE);
        }

        public void unregister() {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }

        @SuppressWarnings("unused")
        public void onEvent(Context context) {
            LogUtil.log(TAG, "onEvent  this:+" + this + ",context=" + context + ",mContext="
                    + this.context);
            if (context != null) {
                if (context == this.context) {
                    this.context = null;
                }
            }
        }

        /**
         * startDownload tests the flags field directly. These accessors give callers the same
         * answers.
         */
        public boolean isForceDownload() {
            return (flags & FLAG_FORCE_DOWNLOAD) == FLAG_FORCE_DOWNLOAD;
        }

        public boolean isAllowMobile() {
            return (flags & FLAG_ALLOW_MOBILE) == FLAG_ALLOW_MOBILE;
        }

        public boolean isNotifyWithoutContext() {
            return (flags & FLAG_NOTIFY_WITHOUT_CONTEXT) == FLAG_NOTIFY_WITHOUT_CONTEXT;
        }

        public abstract void onSuccess(int statuscode, Header[] headers, File file);

        public abstract void onFailure(int statuscode, Header[] headers, Throwable throwable,
                File file);

        public void onCancel() {
        }

        public void onRetry() {
        }

        public void onStart() {
        }

        public void onProgress(int progress) {
        }

        public void onFinish() {
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

    }// end class FileDownloadHandler
}
