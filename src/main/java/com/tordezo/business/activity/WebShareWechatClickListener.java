/*
 * Click listener for the Wechat share row. It keeps the dialog, ShareUtils, title, content and URL
 * captured when the menu was built and passes them, with the clicked view, to the activity's
 * shareWechat. The values are fixed at creation, so a menu built later needs new listeners.
 */
package com.tordezo.business.activity;

import android.view.View;

import com.tordezo.util.ShareUtils;

final class WebShareWechatClickListener implements View.OnClickListener {
    private final WebViewWithBottomShareButtonActivity activity;
    private final com.f.a.a.a dialog;
    private final ShareUtils shareUtils;
    /**
     * Only the Wechat path takes a title; the moments path shares content and URL alone.
     */
    private final String title;
    private final String shareContent;
    private final String shareUrl;

    private WebShareWechatClickListener(WebViewWithBottomShareButtonActivity activity, com.f.a.a.a dialog, ShareUtils shareUtils, String title, String shareContent, String shareUrl) {
        this.activity = activity;
        this.dialog = dialog;
        this.shareUtils = shareUtils;
        this.title = title;
        this.shareContent = shareContent;
        this.shareUrl = shareUrl;
    }

    public static View.OnClickListener create(WebViewWithBottomShareButtonActivity activity, com.f.a.a.a dialog, ShareUtils shareUtils, String title, String shareContent, String shareUrl) {
        return new WebShareWechatClickListener(activity, dialog, shareUtils, title, shareContent, shareUrl);
    }

    private static View.OnClickListener createInstance(WebViewWithBottomShareButtonActivity activity, com.f.a.a.a dialog, ShareUtils shareUtils, String title, String shareContent, String shareUrl) {
        return new WebShareWechatClickListener(activity, dialog, shareUtils, title, shareContent, shareUrl);
    }

    @Override
    public void onClick(View v) {
        activity.shareWechat(dialog, shareUtils, title, shareContent, shareUrl, v);
    }
}
