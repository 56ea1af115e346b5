/*
 * Keeps one static Context, set by setContext, and answers questions about the running app from
 * it: package and version details, a permission check, traffic totals, the manifest channel,
 * process details and resources. Any method that reads appContext needs setContext to have run
 * first, and only getChannel checks for null. The two cache helpers clear PathConfig.downloadDir
 * and do not use the context.
 */
package com.tordezo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.tordezo.config.PathConfig;
import com.tordezo.tool.R;

import java.io.File;

/**
 * 获取APP基本信息的工具类
 *
 */

public class AppInfoUtils{
    public static final String appKey = "kuaxvepai";
    private static Context appContext;

    public static void setContext(Context context){
        appContext = context;
    }

    public static String getPackageName(){
        return appContext.getPackageName();
    }

    public static String getVersionName(){
        // Stays "" when the package manager cannot find this package, so callers get an empty
        // string instead of an exception.
        String versionName = "";
		try {
			versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
    }

    public static String getAppName() {
        return appContext.getString(R.string.app_name);
    }

    public static boolean hasRecordAudioPermission(){
        return appContext.getPackageManager().checkPermission("android.permission.RECORD_AUDIO", getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

	public static long getRxKb() {
		// Bytes counted for this app's UID, turned into whole kilobytes by integer division, so
		// 5000 bytes gives 4.
		long temp = android.net.TrafficStats.getUidRxBytes(appContext.getApplicationInfo().uid)/1024;
		if(temp == TrafficStats.UNSUPPORTED) return 0;
		return temp;
	}
	public static long getTxKb() {
		long temp = android.net.TrafficStats.getUidTxBytes(appContext.getApplicationInfo().uid)/1024;
		if(temp == TrafficStats.UNSUPPORTED) return 0;
		return temp;
	}


    public static String getChannel() {
        String channel = "";
        if (appContext == null) return channel;
        try {
            PackageManager pm = appContext.getPackageManager();
            if (pm == null) {
                return channel;
            }
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // GET_META_DATA is required for metaData to be filled in.
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An absent meta-data key yields null, which is returned as "".
        return channel == null ? "" : channel;
    }

    public static String getProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the name of the entry whose pid is this process's pid, or null when no entry
        // matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static void clearCache() {
        FileUtil.deleteFilesKeepDir(new File(PathConfig.downloadDir));
    }

    public static void clearCacheOnVersionChange(boolean isDebug,int version) {
        // Acts only when isDebug is true, version is 40 and the stored versionCode is below 40;
        // storing 40 afterwards makes it run once. Example: a stored 38 clears the folder and
        // saves 40, and later calls read 40 and skip.
        if (isDebug && 40 == version) {
            int last = PreferenceUtils.getInt("versionCode");
            if (40 != last && 40 > last) {
                FileUtil.deleteFilesKeepDir(new File(PathConfig.downloadDir));
                PreferenceUtils.putInt("versionCode", 40);
            }
        }
    }

    public static int getUid() {
        return appContext.getApplicationInfo().uid;
    }

    public static String getString(int resId) {
        return appContext.getResources().getString(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return appContext.getResources().getDimensionPixelSize(resId);
    }

}
