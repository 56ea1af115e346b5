// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no registry serves.
// Analytics is a cloud service: events are only written to the log. The obfuscated names c(...) and
// a(...) are the ones the code calls for onEvent(...) and onEventValue(...).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes);
    }

    /** Same as onEvent(Context, String). */
    public static void c(Context context, String eventId) {
        onEvent(context, eventId);
    }

    /** Same as onEvent(Context, String, Map). */
    public static void a(Context context, String eventId, Map<String, String> attributes) {
        onEvent(context, eventId, attributes);
    }

    /** An event with a counted value (onEventValue). */
    public static void a(Context context, String eventId, Map<String, String> attributes, int value) {
        Log.d(TAG, "event " + eventId + " " + attributes + " value=" + value);
    }
}
