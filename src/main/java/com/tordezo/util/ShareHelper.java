/*
 * Builds share requests for the Umeng share SDK. shareEntity and shareBitmap first show a dialog
 * listing three platforms, while shareBitmapToWeixinCircle skips that dialog. All of them reach
 * share(), which fills a ShareAction and passes the SDK's result on to the optional callback. The
 * callback is read only when each event fires, so one set later still applies. The dialog uses the
 * activity passed to the method, while the share itself and its toast use the activity given to
 * the constructor.
 */
package com.tordezo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordezo.http.entity.ShareEntity;
import com.tordezo.tool.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Shares a web page (ShareEntity) or a picture to WeChat friends, WeChat Moments or Weibo, and
 * tells the ShareCallback how it ended, with the platform's number.
 * A share is handed to the platform's own app through the share SDK; closing the platform
 * chooser ends in onShareCancel.
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";
    public static final int PLATFORM_NONE = 0;
    public static final int PLATFORM_WEIXIN = 1;
    public static final int PLATFORM_WEIXIN_CIRCLE = 2;
    public static final int PLATFORM_SINA = 3;

    public interface ShareCallback {
        void onShareSuccess(int platform);

        void onShareError(int platform, String errorMsg);

        void onShareCancel(int platform);
    }

    private Activity activity;
    private ShareCallback callback;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    /** Shares a web page: title, text, link and picture url from the entity. */
    public void shareEntity(Activity activity, final ShareEntity shareEntity) {
        LogUtil.debug(TAG, "shareEntity:" + shareEntity);
        choosePlatform(activity, shareEntity, null);
    }

    /** Shares a picture to the platform the user picks. */
    public void shareBitmap(Activity activity, Bitmap bitmap) {
        choosePlatform(activity, null, bitmap);
    }

    /** Shares a picture straight to WeChat Moments. */
    public void shareBitmapToWeixinCircle(Bitmap bitmap) {
        share(PLATFORM_WEIXIN_CIRCLE, null, bitmap);
    }

    private void choosePlatform(Activity activity, final ShareEntity page, final Bitmap bitmap) {
        // The order must match names, because the index the dialog reports picks the platform from
        // this array.
        final int[] platforms = {PLATFORM_WEIXIN, PLATFORM_WEIXIN_CIRCLE, PLATFORM_SINA};
        String[] names = {activity.getString(R.string.share_platform_weixin),
                activity.getString(R.string.share_platform_weixin_circle),
                activity.getString(R.string.share_platform_sina)};
        // A one-element array so the anonymous listeners can change it; the dialog closes itself
        // after an item click, so without this flag a pick would also report a cancel.
        final boolean[] chosen = {false};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.share_to)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chosen[0] = true;
                        share(platforms[which], page, bitmap);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!chosen[0] && callback != null) {
                            // The chooser closed without a pick, so no platform was involved and
                            // PLATFORM_NONE is reported.
                            callback.onShareCancel(PLATFORM_NONE);
                        }
                    }
                })
                .show();
    }

    private void share(final int platform, ShareEntity page, Bitmap bitmap) {
        LogUtil.debug(TAG, "share to " + platform + ": " + (page != null ? page : bitmap));
        // Any number other than the two WeChat ones maps to Weibo.
        SHARE_MEDIA media = platform == PLATFORM_WEIXIN ? SHARE_MEDIA.WEIXIN
                : platform == PLATFORM_WEIXIN_CIRCLE ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.SINA;
        ShareAction action = new ShareAction(activity).setPlatform(media);
        if (page != null) {
            // An empty title is left unset rather than sent.
            if (!TextUtils.isEmpty(page.title)) {
                action.withTitle(page.title);
            }
            action.withText(page.content).withTargetUrl(page.url);
            if (!TextUtils.isEmpty(page.image)) {
                action.withMedia(new UMImage(activity, page.image));
            }
        }
        // A picture share adds the bitmap as its media; the public methods pass either a page or a
        // bitmap, never both.
        if (bitmap != null) {
            action.withMedia(new UMImage(activity, bitmap));
        }
        action.setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA media) {
                if (callback != null) {
                    // platform is the helper's own number, captured from the argument, not the
                    // SDK's media value.
                    callback.onShareSuccess(platform);
                }
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable t) {
                // Every SDK error is shown and reported as the platform app not being installed,
                // whatever the throwable says.
                String msg = activity.getString(R.string.share_platform_not_installed);
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onShareError(platform, msg);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                if (callback != null) {
                    callback.onShareCancel(platform);
                }
            }
        }).share();
    }
}
