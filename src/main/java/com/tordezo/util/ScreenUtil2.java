/*
 * Static getters for device facts (OS release, model, maker, hardware, ABI, Android ID), screen
 * metrics, cache and file directories, and network type. Each value is read fresh through the
 * MyApplication context on every call and is never cached. Several names are aliases that return
 * the same value, so callers may use any of them.
 */
package com.tordezo.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.tordezo.MyApplication;
import com.tordezo.manager.NetSpeedManager;

import java.io.File;

/**
 * Device, screen, storage and network facts, read through the application context.
 */
public class ScreenUtil2 {

    private static Context context() {
        return MyApplication.getInstance();
    }

    private static DisplayMetrics metrics() {
        return context().getResources().getDisplayMetrics();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getPlatform() {
        return Build.HARDWARE;
    }

    public static String getCpuName() {
        // Returns the first listed ABI, which is the preferred one, or an empty string when the
        // array is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getCpuInfo() {
        // Joins the ABI with the core count the runtime sees, e.g. arm64-v8a with 8 cores gives
        // "arm64-v8a x8".
        return getCpuName() + " x" + Runtime.getRuntime().availableProcessors();
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Maps a null ANDROID_ID to an empty string, so callers never get null.
        return id == null ? "" : id;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getResolution() {
        // Gives width then height in pixels, e.g. "1080*1920"; both come from the current display
        // metrics, so the two can swap when the screen rotates.
        return getScreenWidth() + "*" + getScreenHeight();
    }

    public static String getScreenSize() {
        return getResolution();
    }

    public static String getScreenDensity() {
        return String.valueOf(metrics().densityDpi);
    }

    public static boolean isWifiConnected() {
        return NetworkUtil.isWifi(context());
    }

    public static String getNetworkType() {
        // Being offline is checked first, so a Wi-Fi network that is not connected reports none;
        // any connected network that is not Wi-Fi counts as mobile.
        if (!NetworkUtil.isNetworkAvailable(context())) {
            return "none";
        }
        return isWifiConnected() ? "wifi" : "mobile";
    }

    public static String getNetworkStatus() {
        return getNetworkType();
    }

    public static String getNetState() {
        return getNetworkType();
    }

    public static File getCacheDir() {
        return context().getCacheDir();
    }

    public static File getExternalCacheDir() {
        File dir = context().getExternalCacheDir();
        // Falls back to the internal cache directory when external storage is unavailable and the
        // call returns null.
        return dir == null ? getCacheDir() : dir;
    }

    public static File getExternalFilesDir() {
        File dir = context().getExternalFilesDir(null);
        // Uses the same kind of fallback, here to the internal files directory.
        return dir == null ? context().getFilesDir() : dir;
    }

    public static String getCacheDirPath() {
        return getExternalCacheDir().getAbsolutePath();
    }

    /** A speed monitor counting the traffic of the given uid (0: all traffic). */
    public static NetSpeedManager createNetSpeedManager(Activity activity, int uid) {
        return new NetSpeedManager(activity, uid);
    }
}
