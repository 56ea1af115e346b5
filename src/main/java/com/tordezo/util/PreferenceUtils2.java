package com.tordezo.util;

import com.google.gson.Gson;
import com.tordezo.MyApplication;

/**
 * Static access to the app's global preferences (the PreferenceHelper store).
 */
public class PreferenceUtils2 {

    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(MyApplication.getInstance());
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putInt3(String key, int value) {
        prefs().putInt(key, value);
    }

    public static void putString3(String key, String value) {
        prefs().putString(key, value);
    }

    public static void putBoolean3(String key, boolean value) {
        prefs().putBoolean(key, value);
    }

    public static void putObject(String key, Object value) {
        prefs().putString(key, new Gson().toJson(value));
    }
}
