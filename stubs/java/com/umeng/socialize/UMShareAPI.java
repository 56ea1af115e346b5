// Stand-in for the Umeng social SDK's entry point (com.umeng.socialize.UMShareAPI), not served.
// There is no platform client (WeChat, QQ, Weibo) to sign in with, so a sign-in is never authorised:
// the listener gets onError with code 2008 (the platform app is not installed, as the callers read it),
// posted to the main thread as the SDK's own answer would be. Nothing is ever reported as a success.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, ACTION_AUTHORIZE,
                        new Throwable("2008: " + platform + " is not installed, sign-in not authorised"));
            }
        });
    }

    /** Results of a platform's sign-in screen; none is ever started, so there is nothing to read. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
