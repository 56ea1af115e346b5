package com.tordezo.tool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.entity.StudyAbilityEntity;
import com.tordezo.tool.userdeta.CookieStore;
import com.tordezo.util.LogUtil;

/**
 * 学习能力页面，加载H5
 */
public class StudyPowerActivity extends BaseToolBarActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView faqView;
    private boolean faqShowing;
    private Context context;
    /**
     * Value the bar is reset to when a page starts; smaller reported progress is ignored so the
     * bar does not drop below it.
     */
    private static final int PROGRESS_START = 10;
    private static final String TAG = StudyPowerActivity.class.getName();
    /**
     * Last loaded response. showFaq reads its FAQ URL, so the FAQ is unavailable until a response
     * with data arrives.
     */
    StudyAbilityEntity studyAbility;



    public static void start(Context context) {
        context.startActivity(new Intent(context, StudyPowerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Views and WebView settings are set up first, because bindListeners needs faqView and
        // loadStudyAbility loads into webView.
        initViews();
        bindListeners();
        loadStudyAbility();
    }

    private void initViews() {
        progressBar = (ProgressBar) $(R.id.study_power_progressBar);
        faqView = (TextView) $(R.id.study_power_tv_faq);
        webView = (WebView) $(R.id.study_power_webview);
        setupWebView();
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        // JavaScript is on for the loaded H5 pages, and the wide view port with zoom controls lets
        // them be scaled.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // For example, a report of 5 right after onPageStarted set 10 is skipped, while 40
                // moves the bar to 40.
                if (newProgress > PROGRESS_START) {
                    progressBar.setProgress(newProgress);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showMessage(R.string.fail);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(PROGRESS_START);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * 请求学习能力H5页面url
     */
    private void loadStudyAbility() {
        ApiClient.getInstance().loadStudyAbility(context, new AsyncHttpClientUtil.ResponseHandler() {
            public void handleAbility(StudyAbilityEntity ability) {
                studyAbility = ability;
                if (studyAbility == null || studyAbility.data == null ||
                        TextUtils.isEmpty(studyAbility.data.studyAbilityUrl)) return;
                faqView.setVisibility(View.VISIBLE);
                String abilityUrl = normalizeUrl(ability.data.studyAbilityUrl);
                if (TextUtils.isEmpty(abilityUrl)) return;
                syncCookies(abilityUrl);
                webView.loadUrl(abilityUrl);
            }

            @Override
            public void onSuccess(BaseEntity response) {
                StudyAbilityEntity ability = (StudyAbilityEntity) response;
                handleAbility(ability);
            }

        });
    }

    /**
     * 检查url，缺少协议时补上http://
     */
    private String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) url = "";
        else if (!url.contains("://")) url = "http://" + url;
        return url;
    }

    private void bindListeners() {
        faqView.setOnClickListener(this);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.studyability;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_study_power;
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped before destroy, and both happen before super.onDestroy.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView's history first; only with no history does the activity
        // close.
        if (webView == null || !webView.canGoBack()) super.onBackPressed();
        else {
            webView.goBack();
            // Leaving the FAQ page restores the study ability title and shows the FAQ label again.
            // faqShowing is true here, so the toggle clears it.
            if (faqShowing) {
                setTitle(getString(R.string.studyability));
                faqShowing = !faqShowing;
                faqView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == faqView) showFaq();
    }

    private void showFaq() {
        LogUtil.debug(TAG, "tvFaqClicked");
        // Needs a loaded response with a non-empty FAQ URL; otherwise it only logs and leaves the
        // page unchanged.
        if (studyAbility == null || studyAbility.data == null ||
                TextUtils.isEmpty(studyAbility.data.faqUrl)) {
            LogUtil.error(TAG, "tvFaqClicked ,but data == null,return");
            return;
        }
        faqShowing = true;
        webView.loadUrl(normalizeUrl(studyAbility.data.faqUrl));
        faqView.setVisibility(View.GONE);
        setTitle(getString(R.string.FAQ));

    }

    //设置H5cookie
    public void syncCookies(String url) {
        // Skips the sync when called before onCreate has set context.
        if (context == null) return;
        CookieStore.synCookies(context, url);
    }
}
