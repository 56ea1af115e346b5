// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), not served. It keeps this device's
// client id and tags in SharedPreferences, and hands a pushed payload to the app as the SDK does: a
// broadcast, restricted to the app's package, with the int extra "action" = 10001 (pass-through
// data) and the byte[] extra "payload". The app's receiver (com.tordezo.tool.push.PushReceiver) gets
// it when the manifest declares it with an intent filter for ACTION_PUSH.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    /** The action of the payload broadcast. */
    public static final String ACTION_PUSH = "com.igexin.sdk.action.PUSH";
    /** The "action" extra of a pass-through payload. */
    public static final int ACTION_PAYLOAD_DATA = 10001;

    private static final String PREFS = "getui_push";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_PUSH_ON = "push_on";
    private static final String KEY_TAGS = "tags";
    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Registers this device: the first call makes its client id, later calls keep it. */
    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_CLIENT_ID, null) == null) {
            String clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean(KEY_PUSH_ON, true).apply();
    }

    /** The client id, or null before initialize has registered this device. */
    public String getClientid(Context context) {
        return prefs(context).getString(KEY_CLIENT_ID, null);
    }

    /** Keeps the tag names (one a line, under "tags"); answers 0 when set, 1 when there is none. */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (tags == null || tags.length == 0) {
            return 1;
        }
        StringBuilder names = new StringBuilder();
        for (Tag tag : tags) {
            if (tag != null && tag.getName() != null) {
                if (names.length() > 0) {
                    names.append('\n');
                }
                names.append(tag.getName());
            }
        }
        prefs(context).edit().putString(KEY_TAGS, names.toString()).apply();
        return 0;
    }

    /** Delivers a pushed pass-through payload to the app, as the push service does when one arrives. */
    public void sendPayload(Context context, byte[] payload) {
        Intent intent = new Intent(ACTION_PUSH);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", ACTION_PAYLOAD_DATA);
        intent.putExtra("payload", payload);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
