/*
 * Thin static wrappers over PreferenceHelper. The overloads that take a context pass that context
 * to getInstance, while the others use the MyApplication instance, so callers need no context for
 * them.
 */
package com.tordezo.util;

import android.content.Context;

import com.google.gson.Gson;
import com.tordezo.MyApplication;

/**
 * Static access to the app's global preference store (PreferenceHelper): boolean flags through a
 * given context, the other values through the application.
 */
public class PreferenceUtils {

    public static boolean getBoolean(Context context, String key, boolean def) {
        return PreferenceHelper.getInstance(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceHelper.getInstance(context).putBoolean(key, value);
    }

    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(MyApplication.getInstance());
    }

    public static int getInt(String key) {
        // A key that was never stored reads as 0.
        return prefs().getInt(key, 0);
    }

    public static String getString(String key) {
        // A key that was never stored reads as an empty string rather than null.
        return prefs().getString(key, "");
    }

    public static void putInt(String key, int value) {
        prefs().putInt(key, value);
    }

    public static void putString(String key, String value) {
        prefs().putString(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().putBoolean(key, value);
    }

    public static void putObject(String key, Object value) {
        // Stores the object as its Gson JSON text under key; to read it back, call getString and
        // parse the text with Gson into the same type.
        prefs().putString(key, new Gson().toJson(value));
    }
}
