/*
 * Stores and reads string values in one private SharedPreferences file, opened lazily once and
 * then shared by every caller.
 */
package com.netease.nim.uikit.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class StringSharedPreferences {

    private static volatile SharedPreferences sharedPreferences;

    private static String getCacheFileDirName() {
        return "StringSharedPreferences";
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Double-checked locking on the volatile field: only the first caller's context opens the
        // file, and later contexts are not used for it.
        if (sharedPreferences == null) {
            synchronized (StringSharedPreferences.class) {
                if (sharedPreferences == null) {
                    sharedPreferences = context.getSharedPreferences(getCacheFileDirName(), Context.MODE_PRIVATE);
                }
            }
        }
        return sharedPreferences;
    }

    public static void put(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key) {
        // A missing key reads as an empty string, not null.
        return getSharedPreferences(context).getString(key, "");
    }
}
