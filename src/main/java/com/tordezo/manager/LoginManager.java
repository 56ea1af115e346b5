/*
 * Runs token-based auto login and tells registered listeners how it ended. tryAutoLogin allows one
 * request at a time, guarded by autoLoggingIn. A successful reply goes through saveLoginInfo,
 * which stores the session and profile and then calls onLoginSuccess. A failure, or a reply with
 * error code 404, goes to onLoginFailed. Listeners added by addLoginCallback wait in
 * pendingCallbacks and are removed once either outcome is dispatched. init must run first, because
 * getInstance and saveLoginInfo rely on the singleton.
 */
package com.tordezo.manager;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tordezo.UserSession;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.LoginEntity;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.ActionLogger;
import com.tordezo.util.AppInfoUtils;
import com.tordezo.util.LogUtil;
import com.tordezo.util.ScreenUtil2;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LoginManager {
    private static final String TAG = "LoginManager";
    private static LoginManager sInstance;

    private Context context;
    /**
     * Becomes true in onLoginSuccess; tryAutoLogin skips the request while it is true.
     */
    boolean loggedIn;
    /**
     * True while a token login request is outstanding, which makes tryAutoLogin return early.
     */
    boolean autoLoggingIn;
    /**
     * Listeners waiting for the next login outcome; each one is called once and then removed.
     */
    ConcurrentLinkedQueue<LoginListener> pendingCallbacks=new ConcurrentLinkedQueue<>();


    public interface LoginListener{
        void onLoginSuccess();
        void onLoginFailed(BaseEntity entity);
    }

    /**标识是否正在分发登录失败回调，true时不接受新的回调**/
    boolean noNeedToRequestNext = false;

    private LoginManager(Application application){
      context=application;
    }


    /**
     * 尝试自动登录
     */
    public void tryAutoLogin() {
        LogUtil.debug(TAG, "tryAutoLogin");

        if(autoLoggingIn){
            LogUtil.debug(TAG,"isLogin");
            return;
        }


        if(isLoggedIn()){
            LogUtil.debug(TAG,"already logined");
            return;
        }

        // no login or login failed, auto login again
        autoLogin();
    }

    /**
     * 执行真正的自动登录逻辑
     */
    private void autoLogin() {
        LogUtil.info(TAG,"autoLoginImpl");
        LogUtil.debug(TAG, "set isLogin");
        autoLoggingIn = true;

        ApiClient.getInstance().loginWithToken(context, UserProfileManger.getInstance(context).getToken(), new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                onAutoLoginSuccess((LoginEntity) baseEntity);
            }

            public void onAutoLoginSuccess(LoginEntity entity){
                LogUtil.info(TAG,"autoLogin Ok");
                autoLoggingIn = false;
                // A reply delivered as success but carrying error code 404 is treated as a
                // failure, so listeners get onLoginFailed and nothing is saved.
                if (entity.getErrorCode() == 404) {
                    onLoginFailed(entity);
                }else {
                    // 保存登录信息到本地
                    saveLoginInfo(context, entity);
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                LogUtil.info(TAG,"autoLogin failed");
                LogUtil.debug(TAG, "reset isLogin");
                autoLoggingIn = false;
                onLoginFailed(entity);

            }
        });
    }


    /**
     * Static, so a LoginEntity from any caller can be stored this way. A null entity does nothing,
     * which leaves pending listeners queued. The session id header, the current user and the saved
     * profile are all set before onLoginSuccess runs the listeners.
     */
    public static void saveLoginInfo(Context context, LoginEntity entity) {
        if (entity != null) {
            AsyncHttpClientUtil.setHeadSid(entity.data.getId());
            UserSession.currentUser = entity.data;
            UserProfileManger.getInstance(context).saveProfileFromBean(entity);

            ActionLogger.logVerbose(getInstance().buildLogString(entity.data.getNickname()));
            CrashReport.setUserId(entity.data.getId());

            getInstance().onLoginSuccess();
        }
    }

    /**
     * Joins device model, OS version, screen size, density, app version name, network type,
     * nickname and device id with ' -- ' between them, for the verbose action log.
     */
    private String buildLogString(String nickname) {
        StringBuilder sb = new StringBuilder();
        sb.append(ScreenUtil2.getDeviceModel());
        sb.append(" -- ");
        sb.append(ScreenUtil2.getOsVersion());
        sb.append(" -- ");
        sb.append(ScreenUtil2.getScreenSize());
        sb.append(" -- ");
        sb.append(ScreenUtil2.getScreenDensity());
        sb.append(" -- ");
        sb.append(AppInfoUtils.getVersionName());
        sb.append(" -- ");
        sb.append(ScreenUtil2.getNetworkType());
        sb.append(" -- ");
        sb.append(nickname);
        sb.append(" -- ");
        sb.append(ScreenUtil2.getDeviceId());
        return sb.toString();
    }


    public static void init(Application application) {
        LogUtil.info(TAG, "init");
        sInstance=new LoginManager(application);
    }

    public static LoginManager getInstance() {
        return sInstance;
    }


    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * 注册登录完成的回调
     */
    public void addLoginCallback(LoginListener listener) {
        // While onLoginFailed is dispatching, new listeners are refused and only logged with the
        // caller's stack. A listener that registers again from its failure callback is therefore
        // not added, and then wiped by the clear that follows.
        if (noNeedToRequestNext) {
            LogUtil.error(TAG, "noNeedToRequestNext == true ,cause=" + Log.getStackTraceString(new Throwable()));
        } else {
            // The contains check uses equals, so a listener registered twice is queued once and
            // called once.
            if (!pendingCallbacks.contains(listener)) {
                pendingCallbacks.add(listener);
            }
        }
    }

    /**
     * 登录成功,通知等待中的回调
     */
    public void onLoginSuccess() {
        LogUtil.debug(TAG,"switchConfigOnLoginOk");
        setLoggedIn(true);

        // Listeners are taken off the queue one at a time, so one added during this loop is still called.
        LoginListener listener;
        while ((listener = pendingCallbacks.poll()) != null) {
            listener.onLoginSuccess();
        }

    }

    /**
     * 登录失败
     */
    public void onLoginFailed(BaseEntity entity) {
        LogUtil.debug(TAG,"onLoginFailed");
        setLoggedIn(false);

        noNeedToRequestNext = true;
        // Every queued listener is notified first, and then the whole queue is emptied in one
        // clear.
        for (LoginListener listener : pendingCallbacks) {
            if (listener != null) {
                listener.onLoginFailed(entity);
            }
        }
        pendingCallbacks.clear();
        noNeedToRequestNext = false;
    }


    /**
     * Drops the waiting listeners without calling them and marks the user logged out.
     */
    public void reset() {
        LogUtil.debug(TAG,"reset");
        setLoggedIn(false);
        pendingCallbacks.clear();
    }


}
