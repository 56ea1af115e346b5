/*
 * Click listener for the moments share row. It keeps the dialog, ShareUtils, content and URL
 * captured when the menu was built and passes them, with the clicked view, to the activity's
 * shareMoments. The values are fixed at creation, so a menu built later needs new listeners.
 */
package com.tordezo.business.activity;

import android.view.View;

import com.tordezo.util.ShareUtils;

final class WebShareMomentsClickListener implements View.OnClickListener {
    private final WebViewWithBottomShareButtonActivity activity;
    /**
     * Same object the menu rows were looked up in; shareMoments calls c on it before sharing.
     */
    private final com.f.a.a.a dialog;
    private final ShareUtils shareUtils;
    private final String shareContent;
    private final String shareUrl;

    private WebShareMomentsClickListener(WebViewWithBottomShareButtonActivity activity, com.f.a.a.a dialog, ShareUtils shareUtils, String shareContent, String shareUrl) {
        this.activity = activity;
        this.dialog = dialog;
        this.shareUtils = shareUtils;
        this.shareContent = shareContent;
        this.shareUrl = shareUrl;
    }

    public static View.OnClickListener create(WebViewWithBottomShareButtonActivity activity, com.f.a.a.a dialog, ShareUtils shareUtils, String shareContent, String shareUrl) {
        return new WebShareMomentsClickListener(activity, dialog, shareUtils, shareContent, shareUrl);
    }

    private static View.OnClickListener createInstance(WebViewWithBottomShareButtonActivity activity, com.f.a.a.a dialog, ShareUtils shareUtils, String shareContent, String shareUrl) {
        return new WebShareMomentsClickListener(activity, dialog, shareUtils, shareContent, shareUrl);
    }

    @Override
    public void onClick(View v) {
        activity.shareMoments(dialog, shareUtils, shareContent, shareUrl, v);
    }
}
