/*
 * Sends a log file to the API as a multipart form post, together with the session id and the
 * current time. upload uses it with a handler that deletes the file once the server reports
 * success and keeps it on failure. The private helpers read dash-separated fields out of a file
 * name.
 */
package com.tordezo.util;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.SafeRequestParams;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.UserSession;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class AppLogUploader {
    public final static String APP_LOG_UPLOADER_TAG = AppLogUploader.class.getName();
    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    /**
     * The file is deleted only in onSuccess. A failed upload leaves it on disk, so a later call
     * can send it again.
     */
    public static void upload(final File file) {

        uploadFile(file, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                file.delete();
                LogUtil.info(APP_LOG_UPLOADER_TAG, "upload success,file:" + file.getAbsolutePath());
            }

            @Override
            public void onFailed(BaseEntity e) {
                LogUtil.error(APP_LOG_UPLOADER_TAG, "upload onFailed,file:" + file.getAbsolutePath());
            }
        });
    }

    /**
     * Does nothing and never calls the handler when the file is null or missing, or when adding
     * the file to the params throws IOException.
     */
    public static void uploadFile(final File myFile, ResponseHandler responseHandler) {

        LogUtil.info(APP_LOG_UPLOADER_TAG, "postFile:" + (myFile == null ? null : myFile.getAbsolutePath()));

        if (myFile == null || !myFile.exists()) {
            LogUtil.error(APP_LOG_UPLOADER_TAG, "file not exist,file:" + myFile);
            return;
        }

        RequestParams params = new SafeRequestParams();
        try {
            params.put("appLog", myFile);
            params.put("sid", UserSession.getId());
            params.put("time", new Date().getTime());
        } catch (IOException e1) {
            LogUtil.error(APP_LOG_UPLOADER_TAG, "zip error:" + e1.getMessage());
            e1.printStackTrace();
            return;
        }

        // Passes null where the other calls pass a URL.
        ApiClient.getInstance().postWithParams(null, params, responseHandler);
    }

    private static String getSidFromFileName(File file) {

        LogUtil.info(APP_LOG_UPLOADER_TAG, "getSidFromFileName");

        return getValueFromFileName(6, file);
    }

    private static String getTimeFromFileName(File file) {

        LogUtil.info(APP_LOG_UPLOADER_TAG, "getTimeFromFileName");

        return getValueFromFileName(5, file);
    }

    /**
     * Takes the name up to its first dot and splits it on "-". For "ANDROID-12345.txt" this gives
     * ["ANDROID", "12345"], so index 5 or 6 is out of range. Both that case and a null file return
     * the four-letter string "null", not a null reference.
     */
    private static String getValueFromFileName(int i, File myFile) {

        LogUtil.info(APP_LOG_UPLOADER_TAG, "getValueFromFileName  filename=" + (myFile == null ? null : myFile.getName()) + ",index=" + i);

        if (myFile != null) {
            String partPerFile = myFile.getName().split("\\.")[0];
            String[] arrStr = partPerFile.split("-");

            if (arrStr.length > i) {
                return arrStr[i];
            }
        }

        return "null";
    }
}
