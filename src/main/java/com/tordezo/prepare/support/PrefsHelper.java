/*
 * Wraps one private SharedPreferences file, named by the caller or a fixed default. Its typed
 * getters return the given default for a missing key, and its setters write through apply.
 */
package com.tordezo.prepare.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordezo.tool.userdeta.UserProfileManger;

public class PrefsHelper {
  private SharedPreferences prefs;

  public PrefsHelper(Context ctx) {
    this(ctx, "abc360prepare");
  }

  public PrefsHelper(Context ctx, String name) {
    prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return prefs.getBoolean(key, defaultValue);
  }

  public void putBoolean(String key, boolean value) {
    prefs.edit().putBoolean(key, value).apply();
  }

  public String getString(String key, String defaultValue) {
    return prefs.getString(key, defaultValue);
  }

  public void putString(String key, String value) {
    prefs.edit().putString(key, value).apply();
  }

  public int getInt(String key, int defaultValue) {
    return prefs.getInt(key, defaultValue);
  }

  public void putInt(String key, int value) {
    prefs.edit().putInt(key, value).apply();
  }

  /**
   * Prefixes a key with the current user's id and an underscore so that values stay per user. For
   * example, id 7 and key "tip" give "7_tip".
   */
  public static String getUserKey(Context ctx, String key) {
    return UserProfileManger.getInstance(ctx).getId() + "_" + key;
  }
}
