/*
 * Builds one Umeng ShareAction per call. Each public method fixes the platform and which of title,
 * text, link and picture to pass, and the private share adds the title and the picture only when
 * they are non-empty before starting it. Every share reports to one listener, which logs the
 * platform and shows a toast through the activity given to the constructor, even when a different
 * activity was passed to the share call.
 */
package com.tordezo.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordezo.tool.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Shares a web page (title, text, link and an optional picture url) to WeChat friends, WeChat
 * Moments or Weibo through the Umeng social SDK, and tells the user how the share ended.
 */
public class ShareUtils {
    private static final String TAG = "ShareUtils";

    private final Activity activity;

    /**
     * One callback object serves every share from this instance, and each outcome ends in a short
     * toast from the string resources.
     */
    private final UMShareListener listener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.error(TAG, "share done: " + platform);
            Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtil.error(TAG, "share failed: " + platform + " " + t);
            Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtil.error(TAG, "share cancelled: " + platform);
            Toast.makeText(activity, R.string.share_cancelled, Toast.LENGTH_SHORT).show();
        }
    };

    public ShareUtils(Activity activity) {
        this.activity = activity;
    }

    /** 分享网页给微信好友 */
    public void shareWeixinWebPage(Activity activity, String title, String content, String url, String image) {
        share(activity, SHARE_MEDIA.WEIXIN, title, content, url, image);
    }

    /**
     * 分享网页到微信朋友圈. Moments shows only the title line, so with contentAsTitle the content is
     * shown there.
     */
    public void shareWeixinCircleWebPage(Activity activity, String content, String url, String image, boolean contentAsTitle) {
        // With contentAsTitle false the title is null, so share skips withTitle; with true the
        // content goes out as both title and text.
        share(activity, SHARE_MEDIA.WEIXIN_CIRCLE, contentAsTitle ? content : null, content, url, image);
    }

    /** 分享网页到微博, with a picture */
    public void shareWebPageWithImage(Activity activity, String content, String url, String image) {
        share(activity, SHARE_MEDIA.SINA, null, content, url, image);
    }

    /** 分享网页到微博 */
    public void shareWebPage(Activity activity, String content, String url) {
        // Weibo never gets a title, and here it gets no picture either, since share skips both
        // null values.
        share(activity, SHARE_MEDIA.SINA, null, content, url, null);
    }

    private void share(Activity activity, SHARE_MEDIA platform, String title, String content, String url, String image) {
        ShareAction action = new ShareAction(activity).setPlatform(platform).setCallback(listener);
        if (!TextUtils.isEmpty(title)) {
            action.withTitle(title);
        }
        action.withText(content).withTargetUrl(url);
        if (!TextUtils.isEmpty(image)) {
            action.withMedia(new UMImage(activity, image));
        }
        action.share();
    }
}
