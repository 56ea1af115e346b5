package com.tordezo.util;

/**
 * The app's cache directory, the same one ScreenUtil2 gives.
 */
public class StorageUtil {

    public static String getCacheDirPath() {
        return ScreenUtil2.getCacheDirPath();
    }
}
