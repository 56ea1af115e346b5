/*
 * Stores the body of each received response in a preference store named http_fake_response, keyed
 * by URL path, and returns it later so AsyncHttpClientUtil can answer requests without the
 * network. Saving and reading count as enabled only when StatusCodes.getDefaultStatus() returns 3
 * and the matching flag is set. The instance comes from init(Application), so getInstance returns
 * null until init has run. The store is created the first time either flag is switched on; before
 * that saveResponse does nothing and getResponse returns null.
 */
package com.tordezo.http;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tordezo.config.StatusCodes;
import com.tordezo.util.LogUtil;
import com.tordezo.util.PreferenceHelper;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpOfflineModeUtil {
    private static final String TAG = "HttpOfflineModeUtil";


    private boolean saveForOfflineMode;
    private boolean useOfflineMode;

    private Context context;

    private PreferenceHelper configUtil;

    private static HttpOfflineModeUtil instance;

    /**
     * Each call replaces the instance; references obtained earlier keep pointing at the old one.
     */
    public static void init(Application app) {
        LogUtil.info(TAG, "init");
        instance = new HttpOfflineModeUtil(app);
    }
    private HttpOfflineModeUtil(Context app) {
        context = app;
    }

    public static HttpOfflineModeUtil getInstance() {
        return instance;
    }

    public boolean isSaveForOfflineMode() {
        return StatusCodes.getDefaultStatus() == 3 && saveForOfflineMode;
    }
    /**
     * Switching a flag off keeps the existing store; only switching one on creates it.
     */
    public void setSaveForOfflineMode(boolean enabled) {
        saveForOfflineMode = enabled;
        if (enabled){
            LogUtil.debug(TAG, "setSaveForOfflineMode true");
            createConfigUtil();
        }
    }

    private void createConfigUtil() {
        if (configUtil == null){
            LogUtil.debug(TAG, "createConfigUtil");
            configUtil = new PreferenceHelper(context, "http_fake_response");
        }
    }

    public boolean isUseOfflineMode() {
        return StatusCodes.getDefaultStatus() == 3 && useOfflineMode;
    }
    public void setUseOfflineMode(boolean enabled) {
        useOfflineMode = enabled;
        if (enabled){
            LogUtil.debug(TAG, "setUseOfflineMode true");
            createConfigUtil();
        }
    }

    public void saveResponse(String url, String response){
        String key = makeKey(url);
        if (TextUtils.isEmpty(key)){
            LogUtil.error(TAG, "no key for url:" + url);
            return;
        }
        saveKeyValue(key, response);
    }
    /**
     * When nothing is stored for the path, the result is an empty string, which the caller treats
     * as no offline data.
     */
    public String getResponse(String url){
        LogUtil.debug(TAG, "getResponse url:" + url);
        String key = makeKey(url);
        if (TextUtils.isEmpty(key)){
            LogUtil.debug(TAG, "no key for url:" + url);
            return null;
        }
        if (configUtil == null){
            return null;
        }
        String response = configUtil.getString(key, "");
        LogUtil.debug(TAG, "response:" +response);
        return response;
    }


    private void saveKeyValue(final String key, final String value) {
        if (null == configUtil) {
            return;
        }
        LogUtil.debug(TAG, "save key:" + key + ", response:" + value);

        configUtil.putString(key, value);

    }

    // 以 url 的 path（去掉 ? 之后的部分）作为 key
    private String makeKey(String url){
        // The key is the URL path alone: a URL with path /api/list and query page=2 or page=3 maps
        // to the one key /api/list. An unparseable URL or one with an empty path gives null, and
        // then nothing is stored or read.
        LogUtil.debug(TAG, "makeKey url:" + url);
        URL urlUt = null;
        try {
            urlUt = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogUtil.error(TAG, "MalformedURLException url:" + url + ", e:" + e);
            return null;
        }

        String path = urlUt.getPath();
        LogUtil.debug(TAG, "path:" + path);
        if (TextUtils.isEmpty(path)){
            LogUtil.debug(TAG, "path is empty");
            return null;
        }

        int index = path.indexOf("?");
        if (index == -1){
            LogUtil.debug(TAG, "no ? mark");
            return path;
        }
        return path.substring(0, index );
    }
}
