// Stand-in for the Umeng social SDK's entry point (com.umeng.socialize.UMShareAPI), not served.
// A plain stand-in for the platform app's sign-in (no sign-in service is rebuilt): it authorises.
// Each platform keeps one user id on this device (openid for QQ and WeChat, uid for Weibo), made
// once and kept in the app's preferences, as a platform app keeps its signed-in user; each sign-in
// makes new tokens. The listener gets onComplete with the data map the callers read
// (access_token, expires_in, refresh_token, and openid or uid; Weibo also access_key), posted to
// the main thread as the SDK's own answer would be.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("umeng_signin_stand_in", Context.MODE_PRIVATE);
        String user = prefs.getString(platform.name(), null);
        if (user == null) {
            user = platform.name().toLowerCase() + "-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(platform.name(), user).apply();
        }
        final Map<String, String> data = new HashMap<String, String>();
        String token = UUID.randomUUID().toString().replace("-", "");
        data.put("access_token", token);
        data.put("expires_in", "7200");
        data.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        if (platform == SHARE_MEDIA.SINA) {
            data.put("uid", user);
            data.put("access_key", token);
        } else {
            data.put("openid", user);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_AUTHORIZE, data);
            }
        });
    }

    /** Results of a platform's sign-in screen; the stand-in starts none, so there is nothing to read. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
