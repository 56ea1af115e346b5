/*
 * Shows a launch screen with a cached advertising image and a countdown ring, then moves on to the
 * next screen. onCreate inflates the layout, and initViews registers push tags, wires the skip
 * ring and picks a mode. Both modes reach showSplashLayout, which loads the ad image and, on
 * success, starts a progress timer and a delayed jump whose length comes from the ad's show
 * duration. The skip ring, the timed jump and ad clicks all end in finishSplash, which starts the
 * next screen unless EXTRA_LOCAL was set, cancels the timers and finishes. The next screen depends
 * on first-start state and whether a login token is stored.
 */
package com.tordezo.tool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.business.activity.BizHomeUnitListActivity;
import com.tordezo.config.StatusCodes;
import com.tordezo.http.entity.SplashInfoEntity;
import com.tordezo.manager.AdPageManager;
import com.tordezo.test.TestAssert;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.AppFirstStartManager;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.tool.widgets.CircleProgressBar;
import com.tordezo.util.AppInfoUtils;
import com.tordezo.util.HandlerTimer;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.UrlOpener;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页：显示广告图片，倒计时结束后跳转
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    /**
     * Only a percentage lower than this is pushed to the bar, so a 10 ms tick that computes the
     * same value causes no redraw; 100 matches the bar's initial setProgress(100).
     */
    private int lastProgress = 100;//最近一次倒计时设置进度条用过的值，用于控制进度条调用次数
    //标语布局
    private View sloganLayout;
    //启动广告图片布局
    private View splashLayout;
    private ImageView backgroundImage;
    private CircleProgressBar skipProgressBar;
    /**
     * Created in startProgressTimer only after the image loads, so it stays null on the
     * missing-image and failed-load paths, which releaseTimers checks for.
     */
    private Timer progressTimer;
    //内测标记文本
    private TextView inHouseTestText;
    //延时任务，关闭页面时全部取消
    private HandlerTimer sloganHandler = new HandlerTimer();
    /**
     * Carries every delayed jumpToNext post in this class: missing image, failed load and end of
     * countdown.
     */
    private HandlerTimer skipHandler = new HandlerTimer();
    /**
     * Boolean launch extra; when true the page shows the ad and closes without starting another
     * screen.
     */
    public static final String EXTRA_LOCAL = "local";
    /**
     * Set once in initSplashMode from the launch intent and read in finishSplash.
     */
    private boolean localShow = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (StatusCodes.getDefaultStatus() != 6) {
        }
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(AppInfoUtils.getChannel())) {
            setContentView(R.layout.activity_splash);
            initViews();
        } else {
            setContentView(R.layout.activity_splash);
            initViews();
        }
    }
    private void closeActivity() {
        TestAssert.reset();
        finish();
    }
    /**
     * Views must be bound before initSplashMode, because the splash path sets listeners and
     * visibility on them.
     */
    private void initViews() {
        initPush();
        sloganLayout = $(R.id.sloganLayout);
        splashLayout = $(R.id.splashLayout);
        backgroundImage = $(R.id.show_background);
        skipProgressBar = $(R.id.skip_progress_bar);
        // Tapping the countdown ring skips the remaining time and moves on at once.
        skipProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToNext();
            }
        });
        initSplashMode();
        //开发和内测标记
        showInHouseTestLabel();
    }
    //绑定启动页布局容器上的跳转事件
    private void bindSplashClick(final SplashInfoEntity.Splash splash) {
        if (splash == null) {
            LogUtil.warn(TAG, "empty data");
            return;
        }
        // The listener captures this splash entry, so the URL opened is the one belonging to the
        // image that was shown.
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String adUrl = splash.getUrl();
                final SplashActivity context = SplashActivity.this;
                if (TextUtils.isEmpty(adUrl)) {
                    LogUtil.info(TAG, "empty url");
                } else {
                    // A web-view link finishes the splash with the web page stacked above the
                    // regular next screen; otherwise the next screen starts first and the link
                    // goes to an external browser.
                    if (shouldOpenInWebView(adUrl)) {
                        finishSplash(WebViewActivity.buildLaunchIntent(context, adUrl, true, null));
                    } else {
                        jumpToNext();
                        UrlOpener.openInBrowser(context, adUrl);
                    }
                }
            }
        });
    }
    //检测广告页链接是否应该按网页打开
    private boolean shouldOpenInWebView(String url) {
        // A query with open=browser gives false; no open parameter, or any other value, gives
        // true. The comparison is exact and case-sensitive.
        String openParam = Uri.parse(url).getQueryParameter("open");
        //默认或参数open不为browser均用网页打开
        return openParam == null || !openParam.equals("browser");
    }
    // 初始化个推SDK
    private void initPush() {
        Context context = getApplicationContext();
        PushManager.getInstance().initialize(context);
        // 启动个推服务
        PushManager.getInstance().turnOnPush(context);
        // 已获取到cid时设置设备标签
        String cid = PushManager.getInstance().getClientid(context);
        // When no client id is available yet, no tags are set on this launch.
        if (cid != null) {
            Tag tag1 = new Tag();
            Tag tag2 = new Tag();
            Tag tag3 = new Tag();
            Tag tag4 = new Tag();
            tag1.setName("OS:Android");
            tag2.setName("Version:Android" + Build.VERSION.RELEASE);
            tag3.setName("Brand:" + Build.BRAND);
            tag4.setName("Device:" + Build.PRODUCT);

            // Four tags: OS, OS release (for example "Version:Android" followed by the release
            // string), brand and product name.
            Tag[] tagParam = {tag1, tag2, tag3, tag4};
            // The return value of setTag is turned into a string only for the debug log.
            String result = "" + PushManager.getInstance().setTag(getApplicationContext(), tagParam, "setGetTuiTags");
            LogUtil.debug("getuiTag", result);
        }
    }
    //开发tip
    private void showInHouseTestLabel() {
        inHouseTestText = (TextView) findViewById(R.id.text_in_house_test);
        // Status 3 shows the development in-house label, 4 the release in-house label, and any
        // other status hides the view.
        switch (StatusCodes.getDefaultStatus()) {
            case 3:
                inHouseTestText.setVisibility(View.VISIBLE);
                inHouseTestText.setText(getString(R.string.dev_in_house_test));
                break;
            case 4:
                inHouseTestText.setVisibility(View.VISIBLE);
                inHouseTestText.setText(getString(R.string.release_in_house_test));
                break;
            default:
                inHouseTestText.setVisibility(View.GONE);
                break;
        }
    }
    //选择启动模式
    private void initSplashMode() {
        if (isLocalShow()) {
            LogUtil.info(TAG, "localShow");
            localShow = true;
            showSplashLayout();
        } else {
            showSloganLayout();
        }
    }
    //启动Intent带有EXTRA_LOCAL为true时为本地显示
    private boolean isLocalShow() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra(EXTRA_LOCAL, false);
    }
    //显示广告页
    private void showSplashLayout() {
        LogUtil.info(TAG, "showSplashLayout");
        // The image path is only a presence check; the image itself is displayed from its URL. An
        // empty path means there is no ad, so the page waits 3000 ms and moves on without showing
        // anything.
        SplashInfoEntity.Splash splash = AdPageManager.getInstance().getSplashInfo();
        String imagePath = AdPageManager.getInstance().getSplashImagePath(splash);
        if (TextUtils.isEmpty(imagePath)) {
            LogUtil.warn(TAG, "no splashImageFilePath");
            skipHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    jumpToNext();
                }
            }, 3000);
            return;
        }
        // 按图片url加载，而不是按本地文件路径加载
        ImageLoader.getInstance().displayImage(splash.getImages(), backgroundImage, ImageLoaderUtil.buildCacheOptions(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            // A failed load also waits 3000 ms before moving on, like the missing-image case; the
            // countdown never starts and the ad layout stays in its current state.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogUtil.warn(TAG, "load cached splash image failed");
                skipHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpToNext();
                    }
                }, 3000);
            }

            // Only a successful load records the load time, binds the click, shows the ad and
            // starts the countdown.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogUtil.info(TAG, "load cached splash image OK");
                onSplashReady(splash);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }
    /**
     * Load time and click binding are set before the layout is shown, and the bar timer and the
     * delayed jump are both driven by the same duration.
     */
    private void onSplashReady(SplashInfoEntity.Splash splash) {
        // 记录加载时间
        AdPageManager.getInstance().saveLoadedTime();
        // 绑定点击
        bindSplashClick(splash);
        setSplashLayoutHidden(false);
        // 准备倒计时
        long seconds = NumberParser.parseLongOrZero(splash.getShow_duration());
        // show_duration is read as seconds; "5" gives a 5000 ms jump delay. A value of 0 posts the
        // jump with no delay, and each timer tick returns early, so the bar stays at 100.
        startProgressTimer(seconds);
        skipHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToNext();
            }
        }, seconds * 1000);
    }
    //倒计时进度条，从100递减到0
    private void startProgressTimer(final long seconds) {
        // The start time is captured once, so every tick measures elapsed time from the same point
        // regardless of how late the tick runs.
        final Date startDate = new Date();
        TimerTask progressTask = new TimerTask() {
            @Override
            public void run() {
                // 时长不大于0时无法计算进度
                if (seconds <= 0) {
                    return;
                }
                long passedTimeInMs = System.currentTimeMillis() - startDate.getTime();
                // Integer arithmetic runs before the float wrap: for 5 s with 1234 ms passed,
                // (5000 - 1234) * 100 / 5000 = 376600 / 5000 = 75. After the duration ends the
                // value goes negative and the >= 0 check ignores it.
                int remainPercentage = Float.valueOf((seconds * 1000 - passedTimeInMs) * 100 / (seconds * 1000)).intValue();
                if (lastProgress > remainPercentage && remainPercentage >= 0) {
                    // The task runs on the Timer's own thread, so the bar is updated through its
                    // off-UI-thread setter.
                    skipProgressBar.setProgressNotInUiThread(Float.valueOf(remainPercentage).intValue());
                    lastProgress = remainPercentage;
                }
            }
        };
        progressTimer = new Timer();
        // First run at startDate, then every 10 ms; because of lastProgress, at most 100 of these
        // ticks (values 99 down to 0) change the bar.
        progressTimer.schedule(progressTask, startDate, 10);
        // Sets the bar to full on the calling thread right after scheduling.
        skipProgressBar.setProgress(100);
    }
    //显示标语布局
    private void showSloganLayout() {
        LogUtil.info(TAG, "showSloganLayout");
        // Hidden first so nothing of the ad is visible until onSplashReady shows it after a
        // successful load.
        setSplashLayoutHidden(true);
        showSplashLayout();
    }
    //隐藏显示页布局
    private void setSplashLayoutHidden(boolean isHidden) {
        splashLayout.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }
    //关闭启动页，跳转到下一个页面
    private void jumpToNext() {
        // Null means only the regular next screen is started, with nothing stacked on top.
        finishSplash((Intent) null);
    }
    //关闭页面，并开启下一个页面
    private void finishSplash(Intent extraNextActivityIntent) {
        // A local showing starts nothing, and any extra intent passed in is dropped.
        if (localShow) {
            LogUtil.debug(TAG, "finishSplash isLocalShow");
        } else {
            startNextActivity(extraNextActivityIntent);
        }
        // Cancelled before finish so no further ticks or delayed jumps run; onDestroy calls
        // releaseTimers again.
        releaseTimers();
        finish();
    }
    //开启首次启动页、app首页或者登录页
    private void startNextActivity(Intent extraNextActivityIntent) {
        Context context = getApplicationContext();
        AppFirstStartManager appFirstStartManager = new AppFirstStartManager(context);
        Intent nextActivityIntent = new Intent(context, FirstStartActivity.class);
        // The flag is cleared as soon as the intro screen is chosen, so the next launch goes to
        // login or home instead.
        if (appFirstStartManager.isFirstStartState()) {
            appFirstStartManager.setIsFirstStartState(false);
            nextActivityIntent.setClass(context, FirstStartActivity.class);
        } else {
            chooseLoginTarget(context, nextActivityIntent);
        }
        if (extraNextActivityIntent != null) {
            // startActivities puts the last intent on top, so the web page shows first and closing
            // it returns to the regular next screen.
            startActivities(new Intent[]{nextActivityIntent, extraNextActivityIntent});
        } else {
            startActivity(nextActivityIntent);
        }
    }
    //是否自动登录
    private void chooseLoginTarget(Context context, Intent nextActivityIntent) {
        LogUtil.info(TAG, "doLogin");
        UserProfileManger instance = UserProfileManger.getInstance(context);
        // An empty stored token leads to login; any non-empty token goes straight to the business
        // home list, with no check of the token here.
        if (TextUtils.isEmpty(instance.getToken())) {
            LogUtil.debug(TAG, "everLoginBefore no");
            routeToLogin(context, nextActivityIntent);
        } else {
            LogUtil.debug(TAG, "everLoginBefore yes");
            routeToAutoLogin(context, nextActivityIntent);
        }
    }
    private void routeToLogin(Context context, Intent nextActivityIntent) {
        LogUtil.debug(TAG, "normalLogin");
        nextActivityIntent.setClass(context, LoginActivity.class);
    }
    private void routeToAutoLogin(Context context, Intent nextActivityIntent) {
        LogUtil.debug(TAG, "autoLogin");
        nextActivityIntent.setClass(context, BizHomeUnitListActivity.class);
    }
    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        releaseTimers();
        super.onDestroy();
    }
    /**
     * Can run twice, from finishSplash and then onDestroy; progressTimer is null when the
     * countdown never started.
     */
    private void releaseTimers() {
        LogUtil.info(TAG, "close");
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        LogUtil.info(TAG, "close timers");
        sloganHandler.cancel();
        skipHandler.cancel();
    }
}
