package com.tordezo.tool.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.entity.ShareEntity;
import com.tordezo.model.Label;
import com.tordezo.tool.R;
import com.tordezo.tool.entity.JSFunctionEntity;
import com.tordezo.tool.entity.JSFunctionInitEntity;
import com.tordezo.tool.entity.JSFunctionShareEntity;
import com.tordezo.tool.entity.JSFunctionUploadPictureEntity;
import com.tordezo.tool.userdeta.CookieStore;
import com.tordezo.util.CryptoUtil;
import com.tordezo.util.DensityUtil;
import com.tordezo.util.GsonUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.ScreenUtil2;
import com.tordezo.util.ShareHelper;
import com.tordezo.util.TakeImageUtil;
import com.tordezo.util.UIUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class WebViewActivity extends BaseToolBarActivity {

    private final static String TAG = "WebViewActivity";
    /**
     * Floor for the progress bar: onPageStarted sets the bar to this value, and onProgressChanged
     * ignores updates at or below it.
     */
    private static final int PROGRESS_MIN = 10;
    //主js协议
    private static final String JS_SCHEME = "js://";
    private static final String DEFAULT_URL = "http://www.edu-site.example";
    public static final int MSG_HIDE_EXIT_ICON = 2;
    static final String CONFIG_KEY = "config";
    public static final String WEB_URL = "web_url";
    public static final String WEB_NAME = "web_name";
    public static final String NET_TITLE_ENABLE = "net_title_enable";
    public static final String WEB_USER_AGENT = "web_user_agent";
    public static final String SHARE = "share";
    public static final String SHARE_DATA = "share_data";
    public static final String IS_SUPPORT_JAVA_SCRIPT = "is_support_java_script";
    public static final String AFTER_SHARE_ACTION = "after_share_action";
    /**
     * Static, so every launch through setupWebView overwrites it; it defaults to true when the
     * bundle lacks the key.
     */
    public static boolean isJavaScriptSupported = true;
    /**
     * Static context used by syncCookies and the analytics reports; onDestroy clears it only if it
     * still points at the instance being destroyed.
     */
    public static Context currentActivity;
    /**
     * Created anew in onShowCustomView, so it stays null until the first fullscreen video is
     * shown.
     */
    private ImageView exitIcon;
    private ImageView shareIcon;
    private TextView rightCustomText;
    private ProgressBar progressBar;
    protected WebView webView;
    private ViewGroup fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private WebChromeClient chromeClient;
    /**
     * Static, and replaced only when a launch bundle carries a non-empty value, so an earlier
     * launch's value persists otherwise.
     */
    public static String afterShareAction;
    private boolean netTitleEnabled;
    private TakeImageUtil imagePicker;
    private ShareHelper shareHelper;
    /**
     * Runs on the thread that created the activity; the only message it acts on hides the
     * fullscreen exit icon, and it reports every message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_EXIT_ICON:
                    exitIcon.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before setupWebView runs, because the static syncCookies needs a live context and
        // does nothing without one.
        currentActivity = this;
        if (getIntent() != null) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // Launches with no extras fall back to DEFAULT_URL and the app name as the title.
            // setupShareIcon and setupRightCustomText still read the Intent itself.
            if (bundle == null) {
                bundle = new Bundle();
                bundle.putString(WebViewActivity.WEB_URL, WebViewActivity.DEFAULT_URL);
                bundle.putString(WebViewActivity.WEB_NAME, this.getString(R.string.app_name));
            }
            netTitleEnabled = bundle.getBoolean(NET_TITLE_ENABLE, false);
            // Kept before super.onCreate and setupFromIntent: the platform requires
            // enableSlowWholeDocumentDraw to be called before any WebView is created.
            enableWholeDocumentDraw();
            super.onCreate(savedInstanceState);
            setupFromIntent(intent, bundle);
        }
    }

    // Lets the WebView draw its whole document, which the screenshot share needs
    private void enableWholeDocumentDraw() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers acts on every WebView in the process, not just this one, so it must be
        // paired with resumeTimers in onResume.
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        //判断当前屏幕方向
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Unless fullscreen video has forced landscape, go back to portrait; setFlags(0,
            // FLAG_FULLSCREEN) clears only the fullscreen bit.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_view;
    }

    private void setupFromIntent(Intent args, Bundle bundle) {
        // Must run first, because every later step dereferences the view fields it fills.
        initViews();

        setupShareIcon();
        hideProgressBar();
        setupWebView(bundle);
        setupTitle(bundle);
        setupRightCustomText(args);
    }

    private void setupRightCustomText(Intent args) {
        if (args != null) {
            // Among the shown launch helpers, only startWebViewWithConfig puts a CONFIG_KEY extra,
            // so other launches leave the right-hand text as the layout defines it.
            final WebLaunchConfig config = (WebLaunchConfig) args.getSerializableExtra(CONFIG_KEY);
            if (config != null && config.rightCustomConfig != null) {
                final RightCustomConfig rightCustomConfig = config.rightCustomConfig;
                UIUtil.setViewVisible(rightCustomText, true);
                UIUtil.setTextOrHide(rightCustomText, rightCustomConfig.text);
                rightCustomText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap posts a Label carrying the configured action on the default
                        // EventBus for any subscriber to handle.
                        de.greenrobot.event.EventBus.getDefault().post(new Label(rightCustomConfig.action));
                    }
                });
            }
        }
    }

    private void setupShareIcon() {
        Intent args = getIntent();
        // The icon is shown whenever SHARE is true, but it gets a click handler only when
        // SHARE_DATA holds a ShareEntity.
        if (args != null && args.getBooleanExtra(SHARE, false)) {
            LogUtil.debug(TAG, "should share");
            shareIcon.setVisibility(View.VISIBLE);

            final ShareEntity shareEntity = (ShareEntity) args.getSerializableExtra(SHARE_DATA);
            if (shareEntity != null) {
                LogUtil.debug(TAG, "shareEntity:" + shareEntity);
                shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareEntity(shareEntity);
                    }
                });
            }
        }
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void setupTitle(Bundle bundle) {
        String name = bundle.getString(WEB_NAME);
        // A missing or empty name shows the app name; buildLaunchIntent and startWebView pass "",
        // so they show it until onPageFinished can set the page title.
        setToolbarTitle(TextUtils.isEmpty(name) ? getString(R.string.app_name) : name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are only logged and are passed neither to the image picker nor to
        // UMShareAPI.
        if (resultCode == RESULT_CANCELED) {
            LogUtil.error(TAG, "result code is RESULT_CANCELED");
        } else if (!handleImagePickerResult(requestCode, resultCode, data)) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true only when a picker exists, it returns a non-empty path and the file decodes to
     * a bitmap. The bitmap is then sent as Base64 to the page's onSelectPic and an upload event is
     * reported.
     */
    private boolean handleImagePickerResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // Null until the page has asked for a picture through the "photograph" pattern.
        if (imagePicker != null) {
            String imagePath = imagePicker.onActivityResult(requestCode, resultCode, data);
            if (!TextUtils.isEmpty(imagePath)) {
                LogUtil.debug(TAG, "imagePath = " + imagePath);
                long start = System.currentTimeMillis();
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    LogUtil.error(TAG, "decodeFile failed,bitmap == null");
                } else {
                    long decode = System.currentTimeMillis();
                    String data64 = CryptoUtil.bitmapToBase64(bitmap);
                    long change = System.currentTimeMillis();
                    // The Base64 text sits inside a single-quoted JS string; callJS strips tab, CR
                    // and LF characters, so line-wrapped encoder output still forms one literal.
                    String script = String.format("onSelectPic('%s')", data64);
                    long format = System.currentTimeMillis();
                    callJS(script);
                    long jsFunction = System.currentTimeMillis();
                    reportUploadImageStatus(1);
                    handled = true;
                }
            }
        }
        return handled;
    }

    private void callJS(String script) {
        LogUtil.debug(TAG, "callJS:" + script);
        // Loading a javascript: URL runs the script in the current page. For example, "f('a\nb')"
        // is sent as "f('ab')", because every tab, CR and LF is removed first.
        webView.loadUrl("javascript:" + script.replaceAll("[\\t\\n\\r]", ""));
    }

    public static void syncCookies(String url) {
        // Static and driven by currentActivity, so it does nothing when no instance is alive.
        if (currentActivity != null) {//同步cookie
            // createInstance must run before CookieSyncManager.getInstance().sync() below can be
            // used.
            CookieSyncManager.createInstance(currentActivity);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            List<Cookie> list = CookieStore.getCookieStore(currentActivity.getApplicationContext()).getCookies();
            // A null URL gives a null host, and cookieMatchesHost rejects an empty host, so no
            // cookie is copied.
            String host = url == null ? null : Uri.parse(url).getHost();
            for (int i = 0; i < list.size(); i++) {
                if (!cookieMatchesHost(list.get(i), host)) {
                    continue;
                }
                // Only name=value is copied; the stored cookie's domain, path and expiry are not
                // passed, so the WebView scopes each cookie to this URL.
                cookieManager.setCookie(url, list.get(i).getName() + "=" + list.get(i).getValue());//cookies是在HttpClient中获得的cookie
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Case-insensitive domain match, exact or subdomain. For example, domain ".Example.com"
     * becomes "example.com": host "m.example.com" matches through its ".example.com" suffix, while
     * "badexample.com" does not because the dot is required.
     */
    private static boolean cookieMatchesHost(Cookie cookie, String host) {
        String domain = cookie.getDomain();
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain)) {
            return false;
        }
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        return h.equals(d) || h.endsWith("." + d);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // isCustomViewShowing is checked first, so exitIcon, which is null before any video,
            // is not dereferenced. Each finger lift during video re-shows the icon and restarts
            // its 3 s timer.
            if (isCustomViewShowing() && !exitIcon.isShown()) {
                exitIcon.setVisibility(View.VISIBLE);
                scheduleHideExitIcon();
            }
        }
        // The event is always passed on, so touches still reach the video and the icon.
        return super.dispatchTouchEvent(ev);
    }

    private void setupWebView(Bundle bundle) {
        isJavaScriptSupported = bundle.getBoolean(IS_SUPPORT_JAVA_SCRIPT, true);
        // Only a non-empty value replaces the static afterShareAction.
        if (!TextUtils.isEmpty(bundle.getString(AFTER_SHARE_ACTION))) {
            afterShareAction = bundle.getString(AFTER_SHARE_ACTION);
        }

        // Cookies are written before loadUrl so that the first request for the page can carry
        // them.
        syncCookies(bundle.getString(WEB_URL));

        webView.setWebViewClient(new WebPageClient());
        webView.loadUrl(bundle.getString(WEB_URL));

        chromeClient = new WebChromeClient() {
            private View videoProgressView;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                CrashReport.setJavascriptMonitor(view, true);
                super.onProgressChanged(view, newProgress);

                // Example: a progress of 5 leaves the bar at the 10 set by onPageStarted, while 60
                // moves it to 60.
                if (newProgress > PROGRESS_MIN) {
                    progressBar.setProgress(newProgress);
                }
            }

            //Notify the host application that the current page would be replaced by a view containing a fullscreen HTML5 video
            @Override
            public void onShowCustomView(View view, final CustomViewCallback callback) {
                // Forces landscape fullscreen and hides the page before the video view is placed
                // on top.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                webView.setVisibility(View.INVISIBLE);

                // A second request while a video view is showing is declined at once through its
                // own callback, and nothing is added.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    onCustomViewVisibilityChanged(false);
                    return;
                }

                fullscreenContainer.addView(view);
                // A new icon is built for each video, and fullscreenContainer.removeAllViews in
                // onHideCustomView discards the old one.
                exitIcon = new ImageView(view.getContext());

                // A 40 dp square with 12 dp padding on every side leaves a 16 dp area for the
                // arrow drawable.
                int size = (int) DensityUtil.dpToPx(view.getContext(), 40.0F);
                int roundPaddingPx = (int) DensityUtil.dpToPx(view.getContext(), 12.0F);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);

                exitIcon.setLayoutParams(lp);
                exitIcon.setPadding(roundPaddingPx, roundPaddingPx, roundPaddingPx, roundPaddingPx);

                exitIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click acts only while a video view is recorded, and tells the
                        // WebView through the callback that the view is dismissed.
                        if (customView != null) {
                            callback.onCustomViewHidden();
                            onCustomViewVisibilityChanged(false);
                        }
                    }
                });

                exitIcon.setImageResource(R.drawable.arrow_l);
                fullscreenContainer.addView(exitIcon);

                scheduleHideExitIcon();

                // From here isCustomViewShowing reports true, which back handling and touch
                // dispatch depend on; the callback is kept for onHideCustomView.
                customView = view;
                customViewCallback = callback;
                onCustomViewVisibilityChanged(true);
                fullscreenContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                // The null check makes repeated calls, for example from exitFullscreenVideo, do
                // nothing once the view is gone.
                if (customView != null) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    customView.setVisibility(View.GONE);
                    fullscreenContainer.removeView(customView);
                    // Also removes the exit icon that was added beside the video.
                    fullscreenContainer.removeAllViews();
                    customView = null;
                    fullscreenContainer.setVisibility(View.GONE);

                    onCustomViewVisibilityChanged(false);
                    // The WebView is told the view is gone only after local state is cleared and
                    // the hook has run.
                    customViewCallback.onCustomViewHidden();
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public View getVideoLoadingProgressView() {
                // Inflated lazily on first request and reused for later videos.
                if (videoProgressView == null) {
                    videoProgressView = LayoutInflater.from(WebViewActivity.this).inflate(R.layout.layout_webview_video_progress, null);
                }
                return videoProgressView;
            }
        };

        webView.setWebChromeClient(chromeClient);
        WebSettings settings = webView.getSettings();
        if (isJavaScriptSupported) {
            // When the flag is false, JavaScript stays at the WebView default, which is disabled.
            settings.setJavaScriptEnabled(true);
        }
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // A custom user agent is applied only when non-empty; the shown helpers pass
        // config.getUserAgent(), which is null unless setUserAgent was called.
        String userAgent = bundle.getString(WEB_USER_AGENT);
        if (!TextUtils.isEmpty(userAgent)) {
            settings.setUserAgentString(userAgent);
        }
    }

    private void showFileChooser(JSFunctionUploadPictureEntity.Data data) {
        LogUtil.debug(TAG, "showFileChooser");
        // Each request replaces any earlier picker, so only the latest one receives
        // onActivityResult.
        imagePicker = new TakeImageUtil(this);
        // Cropping is configured only when cutPic is exactly 1; any other value, or missing data,
        // clears the crop settings.
        if (data != null && data.cutPic == 1) {
            imagePicker.setCropConfig(buildPickerConfig(data));
        } else {
            imagePicker.setCropConfig(null);
        }
        imagePicker.showDialog();
    }

    private TakeImageUtil.CropConfig buildPickerConfig(JSFunctionUploadPictureEntity.Data data) {
        TakeImageUtil.CropConfig config = new TakeImageUtil.CropConfig();
        config.aspectX = data.aspectX;
        config.aspectY = data.aspectY;
        // The page's outputX/outputY become the crop output width and height.
        config.outputWidth = data.outputX;
        config.outputHeight = data.outputY;
        return config;
    }

    private void scheduleHideExitIcon() {
        // Removing the pending message first restarts the countdown, so the icon hides 3000 ms
        // after the latest call, not the first.
        handler.removeMessages(MSG_HIDE_EXIT_ICON);
        handler.sendEmptyMessageDelayed(MSG_HIDE_EXIT_ICON, 3 * 1000);
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    /**
     * Empty hook for subclasses; it receives true after a video view is shown and false after one
     * is hidden or declined.
     */
    protected void onCustomViewVisibilityChanged(boolean show) {
    }

    private void initViews() {
        shareIcon = (ImageView) $(R.id.image_share);
        webView = (WebView) findViewById(R.id.web_view);
        fullscreenContainer = (ViewGroup) $(R.id.video_fullView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        rightCustomText = (TextView) $(R.id.text_right_custom);
    }

    /**
     * Captures the web view's content, scaled down to fit the screen.
     */
    private Bitmap captureWebViewBitmap(WebView webView) {
        float scale = webView.getScale();
        Picture picture = webView.capturePicture();
        int picW = picture.getWidth();
        int picH = picture.getHeight();

        // Before KitKat the picture size is multiplied by the zoom scale, rounded by adding 0.5:
        // 1000 px at scale 1.5 gives (int) 1500.5 = 1500.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            picW = (int) (picW * scale + 0.5);
            picH = (int) (picH * scale + 0.5);
        }

        // RGB_565 uses 2 bytes per pixel, and the whole document is drawn into it, so long pages
        // produce large bitmaps before scaling.
        Bitmap bitmap = Bitmap.createBitmap(picW, picH, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);

        int screenWidth = ScreenUtil2.getScreenWidth();
        int screenHeight = ScreenUtil2.getScreenHeight();
        return scaleBitmap(bitmap, screenWidth, screenHeight);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        float heightScale = (float) maxHeight / h;
        float widthScale = (float) maxWidth / w;
        // The smaller ratio is used so that both sides fit while keeping the aspect ratio. For a
        // 1080x5000 bitmap and a 1080x1920 screen, the ratios are 1.0 and 0.384, so the result is
        // about 415x1920; a 540x960 bitmap would be enlarged by 2.
        float scale = heightScale > widthScale ? widthScale : heightScale;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 长和宽放大缩小的比例

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * Builds the same bundle as startWebView plus the JavaScript flag and after-share action, and
     * returns the intent without starting it.
     */
    public static Intent buildLaunchIntent(Context context, final String url, boolean isJavaScriptEnabled, String afterShareAction) {
        Intent args = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        WebLaunchConfig config = new WebLaunchConfig(url, "");
        config.setNetTitleEnabled(true);
        bundle.putBoolean(IS_SUPPORT_JAVA_SCRIPT, isJavaScriptEnabled);
        bundle.putString(WebViewActivity.AFTER_SHARE_ACTION, afterShareAction);
        bundle.putString(WEB_URL, config.getUrl());
        bundle.putString(WEB_NAME, config.getName());
        bundle.putString(WEB_USER_AGENT, config.getUserAgent());
        bundle.putBoolean(NET_TITLE_ENABLE, config.getNetTitleEnabled());
        args.putExtras(bundle);
        return args;
    }

    public static void startWebView(Context context, final String url) {
        Intent args = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        WebLaunchConfig config = new WebLaunchConfig(url, "");
        config.setNetTitleEnabled(true);
        bundle.putString(WEB_URL, config.getUrl());
        bundle.putString(WEB_NAME, config.getName());
        bundle.putString(WEB_USER_AGENT, config.getUserAgent());
        bundle.putBoolean(NET_TITLE_ENABLE, config.getNetTitleEnabled());
        args.putExtras(bundle);
        context.startActivity(args);
    }

    public static void startWebViewWithConfig(Context context, WebLaunchConfig launchConfig) {
        Intent args = new Intent(context, WebViewActivity.class);
        // The whole config is stored under CONFIG_KEY for setupRightCustomText and also flattened
        // into the bundle keys that onCreate reads.
        args.putExtra(CONFIG_KEY, launchConfig);
        Bundle bundle = new Bundle();
        WebLaunchConfig config = launchConfig;
        if (config != null) {
            bundle.putString(WEB_URL, config.getUrl());
            bundle.putString(WEB_NAME, config.getName());
            bundle.putString(WEB_USER_AGENT, config.getUserAgent());
            bundle.putBoolean(NET_TITLE_ENABLE, config.getNetTitleEnabled());
        }
        args.putExtras(bundle);
        context.startActivity(args);
    }

    public static class WebLaunchConfig implements Serializable {

        private String url;
        private String name;
        private String userAgent;
        private boolean netTitleEnabled;

        public RightCustomConfig rightCustomConfig;

        public WebLaunchConfig(String url, String name) {
            this.url = url;
            // Runs before name is set; setUrl later bypasses this normalization.
            normalizeUrl();
            this.name = name;
        }

        public WebLaunchConfig(String url, String name, RightCustomConfig rightCustomConfig) {
            this(url, name);
            this.rightCustomConfig = rightCustomConfig;
        }

        private void normalizeUrl() {
            if (!TextUtils.isEmpty(url) && !url.contains("://")) {
                url = "http://" + url;
            }
        }

        public boolean getNetTitleEnabled() {
            return netTitleEnabled;
        }

        public void setNetTitleEnabled(boolean enabled) {
            netTitleEnabled = enabled;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: a fullscreen video is closed first, then web history is walked back, and
        // only then does the activity close.
        if (isCustomViewShowing()) {
            exitFullscreenVideo();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void exitFullscreenVideo() {
        // onHideCustomView already restores portrait when a video view exists; the two lines after
        // it apply the same restoration.
        chromeClient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void handleJSFunction(String json) {
        LogUtil.debug(TAG, "handleJSFunction json:" + json);
        if (TextUtils.isEmpty(json)) {
            LogUtil.error(TAG, "get js function,but data is empty");
        } else {
            JSFunctionEntity jsFunctionEntity = GsonUtil.fromJson(json, JSFunctionEntity.class);
            switch (jsFunctionEntity.pattern) {
                case "init":
                    handleJSInit(GsonUtil.fromJson(json, JSFunctionInitEntity.class));
                    break;
                case "photograph":
                    handleJSUploadPicture(GsonUtil.fromJson(json, JSFunctionUploadPictureEntity.class));
                    break;
                case "shareUrl":
                    handleJSShare(GsonUtil.fromJson(json, JSFunctionShareEntity.class).shareEntity);
                    break;
                case "cutScreenShare":
                    shareScreenshot(captureWebViewBitmap(webView));
                    break;
                default:
                    // Unknown patterns are only logged, and the URL stays consumed by
                    // shouldOverrideUrlLoading.
                    LogUtil.warn(TAG, "handleJSFunction unexcepted function name:" + jsFunctionEntity.pattern);
                    break;
            }
        }
    }

    private void handleJSInit(JSFunctionInitEntity jsFunctionInitEntity) {
        if (jsFunctionInitEntity == null || jsFunctionInitEntity.data == null) {
            LogUtil.error(TAG, "jsInitWebView jsFunctionInitEntity == null");
        } else {
            setShareVisible(jsFunctionInitEntity.data.sharable, jsFunctionInitEntity.data.channels);
        }
    }

    private void handleJSUploadPicture(JSFunctionUploadPictureEntity jsFunctionUploadPictureEntity) {
        LogUtil.debug(TAG, "jsUploadPictrue jsFunctionUploadPictureEntity:" + jsFunctionUploadPictureEntity);
        // The click event is reported before the null check, so requests with unparsable data are
        // counted too.
        reportUploadImageStatus(0);
        if (jsFunctionUploadPictureEntity == null) {
            LogUtil.error(TAG, "jsUploadPictrue jsFunctionUploadPictureEntity==null");
        } else {
            showFileChooser(jsFunctionUploadPictureEntity.data);
        }
    }

    private void handleJSShare(JSFunctionShareEntity.Data data) {
        // Copies the page's image, url, content and title into a ShareEntity for the same share
        // path as the toolbar share icon.
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.image = data.image;
        shareEntity.url = data.url;
        shareEntity.content = data.content;
        shareEntity.title = data.title;
        shareEntity(shareEntity);
    }

    private void setShareVisible(boolean visible, int[] types) {
        UIUtil.setViewVisible(shareIcon, visible);
    }

    private void shareScreenshot(Bitmap bitmap) {
        // Reports a click, creates the helper lazily, then passes the bitmap to
        // shareBitmapToWeixinCircle.
        reportShareStatus(0);
        if (shareHelper == null) {
            createShareHelper();
        }
        shareHelper.shareBitmapToWeixinCircle(bitmap);
    }

    private void shareBitmap(final Bitmap bitmap) {
        if (shareHelper == null) {
            createShareHelper();
        }
        shareHelper.shareBitmap(this, bitmap);
    }

    private void shareEntity(final ShareEntity shareEntity) {
        if (shareHelper == null) {
            createShareHelper();
        }
        shareHelper.shareEntity(this, shareEntity);
    }

    private void createShareHelper() {
        shareHelper = new ShareHelper(this);
        // One callback serves every share made through this helper. It calls the page's
        // onCutScreenShare with status 1 on success, 2 on error and 0 on cancel; success on
        // platform 3 sends onCutScreenShare('1','3'). The analytics codes differ: 1, 2 and 3.
        shareHelper.setCallback(new ShareHelper.ShareCallback() {
            @Override
            public void onShareSuccess(int platform) {
                String script = String.format("onCutScreenShare('%s','%s')", 1, platform);
                callJS(script);
                reportShareStatus(1);
            }

            @Override
            public void onShareError(int platform, String errorMsg) {
                String script = String.format("onCutScreenShare('%s','%s')", 2, platform);
                callJS(script);
                reportShareStatus(2);
            }

            @Override
            public void onShareCancel(int platform) {
                String script = String.format("onCutScreenShare('%s','%s')", 0, platform);
                callJS(script);
                reportShareStatus(3);
            }
        });
    }

    private void reportUploadImageStatus(int status) {
        // Code 0 reports "点击" (click) and 1 reports "上传" (upload); any other code reports
        // "default".
        String statusString = "default";
        switch (status) {
            case 0:
                statusString = "点击";
                break;
            case 1:
                statusString = "上传";
                break;
            default:
                break;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("status", statusString);
        MobclickAgent.onEvent(currentActivity, "webview_upload_image", map);
    }

    private void reportShareStatus(int status) {
        // Codes 0 to 3 map to click, success, failure and cancel; any other code reports
        // "default".
        String statusString = "default";
        switch (status) {
            case 0:
                statusString = "点击";
                break;
            case 1:
                statusString = "成功";
                break;
            case 2:
                statusString = "失败";
                break;
            case 3:
                statusString = "取消";
                break;
            default:
                break;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("status", statusString);
        MobclickAgent.onEvent(currentActivity, "webview_share", map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points here, so a newer instance keeps its
        // own.
        if (currentActivity == this) {
            currentActivity = null;
        }
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public interface WebViewCallback {
    }

    /**
     * The text appears at the toolbar's right, and the action is posted as a Label when it is
     * tapped.
     */
    public static class RightCustomConfig implements Serializable {
        public String text;
        public String action;

        public RightCustomConfig(String text, String action) {
            this.text = text;
            this.action = action;
        }
    }

    private class WebPageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the bar at PROGRESS_MIN, so onProgressChanged only ever moves
            // it above 10.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(PROGRESS_MIN);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            String title = view.getTitle();
            // The page title replaces the toolbar title only when the launch enabled it and the
            // title is non-empty.
            if (netTitleEnabled && !TextUtils.isEmpty(title)) {
                setToolbarTitle(title);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean consume = true;
            LogUtil.debug(TAG, "shouldOverrideUrlLoading url = " + url);
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith(JS_SCHEME)) {
                    handleJSFunction(url.substring(JS_SCHEME.length()));
                } else {
                    consume = false;
                }
            }
            return consume;
        }
    }
}
