/*
 * Static path constants computed once at class load from ScreenUtil2's cache and external
 * directories; nothing here creates the directories.
 */
package com.tordezo.config;

import com.tordezo.util.ScreenUtil2;

import java.io.File;

public class PathConfig {

    public final static String downloadDir = ScreenUtil2.getCacheDirPath() + File.separator + "download";

    public final static String recordDir = ScreenUtil2.getCacheDirPath() + File.separator + "record";

    //课件图片路径
    public final static String imagesDir = downloadDir + File.separator + "images";

    public final static String pdfsDir = downloadDir + File.separator + "pdfs";

    /**
     * Evaluated at class load, so ScreenUtil2 must return external directories before PathConfig
     * is first used.
     */
    public final static String externalCacheDir = ScreenUtil2.getExternalCacheDir().getAbsolutePath();

    public final static String externalFilesDir = ScreenUtil2.getExternalFilesDir().getAbsolutePath();

    public final static String crashDir = externalFilesDir + File.separator + "crash";

    public final static String logsDir = externalFilesDir + File.separator + "Logs";
    /**
     * 日志保存路径 actionLogsDir
     */
    public final static String actionLogsDir = externalFilesDir + File.separator + "actionLogs";

}
