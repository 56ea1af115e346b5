package com.tordezo.util;

/**
 * Reads the app's global preferences: the same store PreferenceUtils writes.
 */
public class SharedPrefsUtil {

    public static int getInt(String key) {
        return PreferenceUtils.getInt(key);
    }
}
