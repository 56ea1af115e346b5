/*
 * Sets the static instance first, then hands the application context to the utility singletons,
 * the HTTP stack, login, image loading, crash handling and the app's managers, one after another.
 * The IM client, its UI kit and the custom-notification observer start only in the main process.
 */
package com.tordezo;

import android.app.Application;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.NimUtil;
import com.netease.nim.uikit.session.SessionHelper;
import com.netease.nim.uikit.uinfo.NimPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.tordezo.business.progress.ReportToServerManager;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.HttpOfflineModeUtil;
import com.tordezo.image.ImageLoaderHelper;
import com.tordezo.manager.AdPageManager;
import com.tordezo.manager.ForegroundDetectManager;
import com.tordezo.manager.IMCustomNotificationManager;
import com.tordezo.manager.LoginManager;
import com.tordezo.manager.VideoHttpProxyServerManager;
import com.tordezo.teach.control.QavsdkControl;
import com.tordezo.tool.im.NimUserInfoProvider;
import com.tordezo.tool.im.TutorSessionEventListener;
import com.tordezo.util.ActionLogger;
import com.tordezo.util.AppInfoUtils;
import com.tordezo.util.CrashHandler;
import com.tordezo.util.SslCertificateUtil;

/**
 * The application: holds the app context and starts the app-wide helpers, in the order they need.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any init call, so helpers that call getInstance while starting get the
        // application rather than null.
        instance = this;
        AppInfoUtils.setContext(this);
        SslCertificateUtil.setContext(this);
        // Before AsyncHttpClientUtil is loaded: it reads HttpOfflineModeUtil.getInstance() once.
        HttpOfflineModeUtil.init(this);
        AsyncHttpClientUtil.init(this);
        LoginManager.init(this);
        ImageLoaderHelper.initImageLoader(this);
        CrashHandler.getInstance().init(this);
        ActionLogger.init();
        QavsdkControl.init(this);
        ReportToServerManager.init(this);
        ForegroundDetectManager.init(this);
        AdPageManager.init(this);
        VideoHttpProxyServerManager.init(this);
        // The Application runs in every process of the app, so this check keeps the IM setup to
        // the main process.
        if (NimUtil.inMainProcess(this)) {
            // The login info saved in NimPreferences goes to the client at start.
            NIMClient.init(this, NimPreferences.getLoginInfo(this));
            // The UI kit is set up after the client, and the session listener after the kit.
            NimUIKit.init(this, new NimUserInfoProvider());
            NimUIKit.setSessionListener(new TutorSessionEventListener());
            SessionHelper.init();
            // init creates the manager that getInstance returns on the next line, so the two calls
            // must stay in this order.
            IMCustomNotificationManager.init(this);
            IMCustomNotificationManager.getInstance().observeCustomNotifications();
        }
    }
}
