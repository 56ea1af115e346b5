package com.tordezo.util;

import android.content.Context;

/**
 * Static boolean flags in the app's global preference store (the same one as PreferenceHelper).
 */
public class PreferenceUtils {

    public static boolean getBoolean(Context context, String key, boolean def) {
        return PreferenceHelper.getInstance(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceHelper.getInstance(context).putBoolean(key, value);
    }
}
