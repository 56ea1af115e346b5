/*
 * Logs the current user into the Tencent IM service and then creates and starts an AVContext,
 * reporting the outcome through EventBus. startContext runs prepareToLoginTIM, which builds a
 * StartParam from UserSession, initialises TIMManager, the message channel, the IM user and the
 * status and connection listeners, then logs in. A successful login goes to onLogin, which creates
 * the AVContext and starts it; both a login error and the AV start result end in startCallback.
 * The started flag, avContext and startParam are shared across these asynchronous callbacks.
 * logoutTIM releases the channel, logs out and destroys the context.
 */
package com.tordezo.teach.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordezo.BaseActivity;
import com.tordezo.UserSession;
import com.tordezo.model.Joint;
import com.tordezo.teach.event.EventInitIMSDK;
import com.tordezo.teach.event.EventNetworkChange;
import com.tordezo.teach.protocol.MessageControl;
import com.tordezo.tool.R;
import com.tordezo.util.AbnormalInfoFeedback;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVContext;
import com.tencent.openqq.IMSdkInt;

import de.greenrobot.event.EventBus;

/**
 * 负责登录IM并创建、启动、销毁AVContext
 */
class AvContextController {

    private static final String TAG = "AvContextControl";

    // 消息通道实现
    private MessageControl messageControl;
    /**
     * Built from startParam in initIMUserInfo and passed to the IM login, so startParam must be
     * filled first.
     */
    private TIMUser imUser;
    private Context appContext;
    // 音视频交互SDK的全局对象：AVContext
    // AVContext 的启动是异步的，所以需要在回调函数中确认启动完成之后才能进行其相关音视频通信
    private AVContext avContext = null;
    /**
     * Stays empty until onLogin copies startParam.identifier after a successful IM login.
     */
    private String identifier = ""; // 成员id
    private String contextTag = ""; // context标签
    /**
     * Rebuilt from UserSession on every login attempt; initIMUserInfo, loginToTIM and onLogin all
     * read it.
     */
    private AVContext.StartParam startParam = null; // start AVContext的一些参数
    private String extra = "";
    private AVCallback startCallback; // start回调
    /**
     * When null, a forced offline shows the kick-out dialog instead of notifying a listener.
     */
    private QavsdkControl.ControlCallback listener;

    AvContextController(Context appContext) {
        // One callback serves two sources: the AVContext start result and, through
        // notifyStartComplete, an IM login error, so a nonzero result may come from either step.
        this.startCallback = new AVCallback() {
            @Override
            public void onComplete(int result, String message) {
                LogUtil.debug(TAG, "mStartContextCompleteCallback  omcomplete code=" + result + ",message=" + message);

                if (result == 0) {
                    started = true;
                } else {
                    started = false;
                    // On the IM-login-error path no context was created in this attempt, since
                    // startContext only logs in when avContext is null.
                    if (avContext != null) {
                        avContext.stop();
                        avContext.destroy();
                    }
                    avContext = null;
                    AbnormalInfoFeedback.reportLoginServerFailed(result);
                }
                // Posted on success and failure alike, carrying the flag and the raw result code.
                EventBus.getDefault().post(new EventInitIMSDK(started, result));
            }
        };
        this.started = false;
        this.appContext = appContext;
    }

    public MessageControl getMessageControl() {
        return messageControl;
    }

    public boolean isStarted() {
        return started;
    }

    //----------------------------------  1.1 AVContext Start  ---------------------------------

    /**
     * AVContext 的启动需要下面几个步骤：
     * 1. 登录 IM，连接终端与 IM 后台的数据通路
     * 2. 设置IMS通知消息的监听器
     * 3. 调用 createInstance() 创建 AVContext
     * 4. 调用 AVContext 的 start 开启与 Server 的连接
     */
    int startContext() {
        LogUtil.debug(TAG, "startContext");

        // No new login happens while a context reference exists, including after a forced offline,
        // which only stops it; the return value is always 0 and the real result arrives later as
        // EventInitIMSDK.
        if (!hasAvContext()) {
            prepareToLoginTIM();
        }
        return 0;
    }

    /**
     * True only after startCallback receives 0; cleared on start failure, forced offline and
     * logout.
     */
    private boolean started;

    private void initStartParam() {
        startParam = new AVContext.StartParam();
        startParam.accountType = UserSession.currentUser.tencentInfo.account_type;
        startParam.appIdAt3rd = UserSession.currentUser.tencentInfo.appid_at_3rd;
        startParam.identifier = UserSession.currentUser.tencentInfo.identifier;
        startParam.sdkAppId = NumberParser.parseInt(UserSession.currentUser.tencentInfo.sdk_appid, 0);
    }

    /*
    * 1.2 AVContext Stop
     */
    void stopContext() {
        // Only stops the context: it is not destroyed or nulled, so hasAvContext() still returns
        // true afterwards.
        if (hasAvContext()) {
            LogUtil.debug(TAG, "WL_DEBUG stopContext");
            avContext.stop();
        }
    }

    boolean hasAvContext() {
        return avContext != null;
    }

    /*
    * 1.2 获取AVContext
     */
    AVContext getAvContext() {
        return avContext;
    }

    public String getIdentifier() {
        return identifier;
    }

    String getContextTag() {
        return contextTag;
    }

    void setContextTag(String tag) {
        contextTag = tag;
    }

    private void showKickOutDialog() {
        // Without a foreground activity the kick-out is only logged and no dialog appears.
        if (BaseActivity.curActivity == null) {
            LogUtil.error(TAG, "showKickOutDialog but curActivity == null");
            return;
        }

        // The dialog's only action is the exit button; pressing it resets the session through
        // QavsdkControl and posts a Joint event.
        Dialog dialog = DialogUtil.showWarnDialogWithButtonColorsOptionalShow(BaseActivity.curActivity, appContext.getString(R.string.dialog_title_warn),
                appContext.getString(R.string.kick_out), null, appContext.getString(R.string.exit),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        QavsdkControl.getInstance().resetSession();
                        EventBus.getDefault().post(new Joint());
                    }
                }, false, -1, -1, false);
        if (dialog != null) {
            // Not cancelable, so the user can leave only through the exit button.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void prepareToLoginTIM() {
        LogUtil.debug(TAG, "WL_DEBUG startContext prepareToLoginTIM");
        initStartParam();
        TIMManager.getInstance().disableCrashReport();
        // TIMManager must be initialised with the app id before the message channel, listeners and
        // login, which all use the same TIMManager instance.
        TIMManager.getInstance().init(appContext, startParam.sdkAppId);
        initMessageControl();
        initIMUserInfo();
        addUserStatusChangeListener();
        addIMConnectionChangeListener();
        loginToTIM();
    }

    private void initMessageControl() {
        LogUtil.debug(TAG, "initMessageControl");
        // On a repeated start the earlier channel is released from TIMManager before the singleton
        // is initialised again.
        if (messageControl != null) {
            messageControl.release(TIMManager.getInstance());
            messageControl = null;
        }

        messageControl = MessageControl.getInstance();
        messageControl.init(TIMManager.getInstance());
    }

    private void loginToTIM() {
        LogUtil.debug(TAG, "loginToTIM");
        // The signature is read from the session at call time; the result is delivered
        // asynchronously to one of the two callbacks below.
        TIMManager.getInstance().login(startParam.sdkAppId, imUser, UserSession.currentUser.tencentInfo.tx_sig, new TIMCallBack() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "loginToTIM successfully tiny id = " + IMSdkInt.get().getTinyId());
                // The tiny id is only logged and passed on; login success moves straight to
                // creating the AVContext.
                onLogin(IMSdkInt.get().getTinyId());
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.info(TAG, "loginToTIM: onError:" + code + "|" + message);
                // Sends the login failure through startCallback, so it gets the same teardown,
                // failure report and EventInitIMSDK as a failed AV start.
                notifyStartComplete(code, message);
            }
        });
    }

    private void initIMUserInfo() {
        LogUtil.debug(TAG, "initIMUserInfo");
        imUser = new TIMUser();
        imUser.setAccountType(startParam.accountType);
        imUser.setAppIdAt3rd(startParam.appIdAt3rd);
        imUser.setIdentifier(startParam.identifier);
    }

    private void addIMConnectionChangeListener() {
        LogUtil.debug(TAG, "addIMConnectionChangeListener");
        TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                LogUtil.info(TAG, "onConnected");
                EventBus.getDefault().post(new EventNetworkChange(EventNetworkChange.NetworkLink.yes));
            }

            @Override
            public void onDisconnected(int i, String s) {
                LogUtil.info(TAG, "onDisconnected,i:" + i + ",s:" + s);
                // A disconnection also reports the class id and the SDK's code.
                EventBus.getDefault().post(new EventNetworkChange(EventNetworkChange.NetworkLink.no));
                AbnormalInfoFeedback.reportDisconnected(UserSession.classId, i);
            }

            @Override
            public void onWifiNeedAuth(String s) {

            }
        });
    }

    private void addUserStatusChangeListener() {
        LogUtil.debug(TAG, "addUserStatusChangeListener");
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                LogUtil.info(TAG, "onForceOffline");
                AbnormalInfoFeedback.reportKickedOffline(UserSession.classId);
                // Forced offline: an attached listener is told through onForceOffline(); only
                // without one is the kick-out dialog shown. stopContext() keeps the avContext
                // reference, so hasAvContext() stays true until logout.
                started = false;
                if (null != listener) {
                    listener.onForceOffline();
                } else {
                    showKickOutDialog();
                }
                stopContext();
            }

            @Override
            public void onUserSigExpired() {
                LogUtil.warn(TAG, "onUserSigExpired");
                // Without a listener, signature expiry is only logged.
                if (null != listener) {
                    listener.onUserSigExpired();
                }
            }
        });
    }

    /**
     * SDK登录成功，创建AVContext
     * @param tinyId
     */
    private void onLogin(long tinyId) {
        LogUtil.debug(TAG, "onLogin tinyID=" + tinyId);
        identifier = startParam.identifier;
        // The start is asynchronous; started becomes true only when startCallback later receives
        // 0.
        avContext = AVContext.createInstance(appContext, false);
        avContext.start(startParam, startCallback);
    }

    private void notifyStartComplete(int code, String message) {
        // startCallback is assigned in the constructor; the check only guards the call.
        if (startCallback != null) {
            startCallback.onComplete(code, message);
        }
    }

    /**
     * 退出IM并释放AVContext
     */
    public void logoutTIM() {
        LogUtil.info(TAG, "TIMLogout ");
        // The message channel is released before the IM logout, the same order initMessageControl
        // uses when replacing a channel.
        if (messageControl != null) {
            messageControl.release(TIMManager.getInstance());
            messageControl = null;
        }
        TIMManager.getInstance().logout();
        onLogout();
    }

    private void onLogout() {
        LogUtil.info(TAG, "onLogout");
        started = false;
        // Unlike stopContext, this destroys and nulls the context, so the next startContext
        // performs a full IM login again.
        if (avContext != null) {
            avContext.stop();
            avContext.destroy();
            avContext = null;
        }
        // The close broadcast is sent even when there was no context to destroy.
        appContext.sendBroadcast(new Intent("com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE"));
    }

    /**
     * Replaces any earlier listener; passing null brings back the kick-out dialog on forced
     * offline.
     */
    public void setControlCallback(QavsdkControl.ControlCallback listener) {
        this.listener = listener;
    }

}
