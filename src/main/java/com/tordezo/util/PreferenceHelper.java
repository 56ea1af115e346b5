/*
 * Wraps one SharedPreferences file with typed getters and setters. getInstance opens the shared
 * "global" file, while the constructor accepts any file name. Each put writes a single key through
 * its own editor.
 */
package com.tordezo.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 偏好设置帮助类
 */
public class PreferenceHelper {
    public static final String PREFS_NAME = "global";

    private SharedPreferences prefs;

    public static PreferenceHelper getInstance(Context context) {
        // A new wrapper is made on every call; only the file name is shared between callers.
        return new PreferenceHelper(context, PREFS_NAME);
    }

    public PreferenceHelper(Context context, String prefsName) {
        // Going through the application context means the helper never keeps an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean b) {
        // apply() updates memory at once and writes to disk in the background, with no success
        // result.
        prefs.edit().putBoolean(key, b).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long l) {
        prefs.edit().putLong(key, l).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }
}
