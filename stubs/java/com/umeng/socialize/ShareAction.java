// Stand-in for the Umeng social SDK's share request (com.umeng.socialize.ShareAction), not served.
// A plain stand-in for the platform app (WeChat, Weibo) that takes the share: every share is
// delivered, and the listener gets onResult for the chosen platform, posted to the main thread as
// the SDK's own answer would be.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public void share() {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(platform);
            }
        });
    }
}
