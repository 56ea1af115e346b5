/*
 * A WebView screen with a bottom share button that is hidden while a page loads, shown once it
 * finishes, and opens a share menu. launch packs the web settings and share values into the
 * intent, falling back to the page URL and name. setupShareButton and showShareMenu read these
 * back from getIntent each time. The Wechat and moments rows get listeners that call back into
 * shareWechat and shareMoments with values captured when the menu was built.
 */
package com.tordezo.business.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.tool.R;
import com.tordezo.tool.activity.WebViewActivity;
import com.tordezo.util.ShareUtils;

import java.io.Serializable;

public class WebViewWithBottomShareButtonActivity extends WebViewActivity {

    public static final String EXTRA_SHARE_URL = "share_url";
    public static final String EXTRA_SHARE_TITLE = "share_title";
    public static final String EXTRA_SHARE_CONTENT = "share_content";
    public static final String EXTRA_SHARE_OPTION_BUTTON_TEXT = "share_option_button_text";
    public static final String EXTRA_SHARE_MENU_TITLE = "share_menu_title";

    private TextView shareButton;

    /**
     * Stores the caller in the inherited static currentActivity, then fills the extras. Share URL
     * and title start as the page URL and name, and a non-null ShareParams replaces each one only
     * when its value is non-empty. For example, a url of "" with a title of "Report" yields the
     * page URL and "Report". Without ShareParams, content, button text and menu title are absent
     * and read back as null.
     */
    public static void launch(Context activity, WebViewActivity.WebLaunchConfig launchConfig, ShareParams shareParams) {
        currentActivity = activity;
        Intent intent = new Intent(activity, WebViewWithBottomShareButtonActivity.class);
        Bundle bu = new Bundle();
        bu.putString("web_url", launchConfig.getUrl());
        bu.putString("web_name", launchConfig.getName());
        bu.putString("web_user_agent", launchConfig.getUserAgent());
        bu.putBoolean("net_title_enable", launchConfig.getNetTitleEnabled());

        // 默认时使用url分享
        bu.putString(EXTRA_SHARE_URL, launchConfig.getUrl());
        bu.putString(EXTRA_SHARE_TITLE, launchConfig.getName());

        if (shareParams != null) {
            bu.putString(EXTRA_SHARE_CONTENT, shareParams.getContent());
            bu.putString(EXTRA_SHARE_URL, TextUtils.isEmpty(shareParams.getUrl()) ? launchConfig.getUrl() : shareParams.getUrl());
            bu.putString(EXTRA_SHARE_TITLE, TextUtils.isEmpty(shareParams.getTitle()) ? launchConfig.getName() : shareParams.getTitle());
            bu.putString(EXTRA_SHARE_OPTION_BUTTON_TEXT, shareParams.getOptionButtonText());
            bu.putString(EXTRA_SHARE_MENU_TITLE, shareParams.getMenuTitle());
        }

        intent.putExtras(bu);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        // This layout is expected to hold tv_share; if it is missing, setupShareButton skips all
        // wiring.
        return R.layout.activity_biz_study_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupShareButton();
    }

    private void setupShareButton() {
        shareButton = (TextView) findViewById(R.id.tv_share);

        // webView comes from WebViewActivity. If it or the button is null, nothing is wired and
        // the button keeps its layout defaults.
        if (webView != null && shareButton != null) {

            // A WebView holds a single client, so this replaces any client WebViewActivity set;
            // the super calls reach only WebViewClient's defaults.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // INVISIBLE keeps the button's space, so the layout does not shift while a
                    // page loads.
                    shareButton.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    shareButton.setVisibility(View.VISIBLE);
                }

            });


            // Missing or empty button text falls back to error_default_share_title.
            String ttl = getIntent().getStringExtra(EXTRA_SHARE_OPTION_BUTTON_TEXT);
            if (!TextUtils.isEmpty(ttl)) {
                shareButton.setText(ttl);
            } else {
                shareButton.setText(R.string.error_default_share_title);
            }
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareMenu();
                }
            });

        }
    }

    /**
     * Builds a fresh ShareUtils and menu on every tap and reads the share extras from the intent
     * at that moment. The listeners capture these values: the Wechat row also receives the title,
     * while the moments and Weibo rows get only content and URL.
     */
    private void showShareMenu() {
        final ShareUtils shareUtils = new ShareUtils(this);
        final com.f.a.a.a dialog = new com.f.a.a.a(this, R.style.BottomViewTheme_Defalut, R.layout.share_view);
        dialog.a(R.style.BottomToTopAnim);
        final TextView tvTitle = (TextView) dialog.b().findViewById(R.id.tvTitle);
        final TextView shareCancel = (TextView) dialog.b().findViewById(R.id.share_cancel);
        final RelativeLayout shareWechat = (RelativeLayout) dialog.b().findViewById(R.id.share_wechat);
        final RelativeLayout shareMoment = (RelativeLayout) dialog.b().findViewById(R.id.share_wechat_moments);
        final RelativeLayout shareWeibo = (RelativeLayout) dialog.b().findViewById(R.id.share_weibo);

        final Intent intent = getIntent();
        final String shareContent = intent.getStringExtra(EXTRA_SHARE_CONTENT);
        final String title = intent.getStringExtra(EXTRA_SHARE_TITLE);
        final String shareUrl = intent.getStringExtra(EXTRA_SHARE_URL);

        // The menu title is null when launch got no ShareParams.
        tvTitle.setText(intent.getStringExtra(EXTRA_SHARE_MENU_TITLE));

        shareWechat.setOnClickListener(WebShareWechatClickListener.create(this, dialog, shareUtils, title, shareContent, shareUrl));

        shareMoment.setOnClickListener(WebShareMomentsClickListener.create(this, dialog, shareUtils, shareContent, shareUrl));

        shareWeibo.setOnClickListener(WebViewShareClickListener.create(this, dialog, shareUtils, shareContent, shareUrl));

        shareCancel.setOnClickListener(WebViewClickListener.create(dialog));

        dialog.a(true);
    }

    /**
     * Calls c on the menu first, then shares to Wechat as a web page with title, content and URL.
     */
    final void shareWechat(com.f.a.a.a dialog, ShareUtils shareUtils, String title, String shareContent, String shareUrl, View v) {
        dialog.c();
        shareUtils.shareWeixinWebPage(WebViewWithBottomShareButtonActivity.this, title, shareContent, shareUrl, null);
    }

    /**
     * Same order as shareWechat, but the moments share takes no title.
     */
    final void shareMoments(com.f.a.a.a dialog, ShareUtils shareUtils, String shareContent, String shareUrl, View v) {
        dialog.c();
        shareUtils.shareWeixinCircleWebPage(WebViewWithBottomShareButtonActivity.this, shareContent,
                shareUrl, null,
                true);
    }

    /**
     * Same order again, with content and URL only, through shareWebPageWithImage.
     */
    final void shareWeibo(com.f.a.a.a dialog, ShareUtils shareUtils, String shareContent, String shareUrl, View v) {
        dialog.c();
        shareUtils.shareWebPageWithImage(WebViewWithBottomShareButtonActivity.this, shareContent,
                shareUrl, null);
    }

    static void dismissDialog(com.f.a.a.a dialog, View v) {
        dialog.c();
    }

    /**
     * Serializable holder for share overrides. The constructor sets only content and button text,
     * so URL, title and menu title stay null until set; for the first two, launch then uses the
     * page URL and name.
     */
    public static class ShareParams implements Serializable {
        private String content;
        private String url;
        private String title;
        private String optionButtonText;
        private String menuTitle;

        public ShareParams(String content, String optionButtonText) {
            this.content = content;
            this.optionButtonText = optionButtonText;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getOptionButtonText() {
            return optionButtonText;
        }

        public void setOptionButtonText(String optionButtonText) {
            this.optionButtonText = optionButtonText;
        }

        public String getMenuTitle() {
            return menuTitle;
        }

        public void setMenuTitle(String menuTitle) {
            this.menuTitle = menuTitle;
        }
    }

}
