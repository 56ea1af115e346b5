package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nim.uikit.entities.TutorStatusChangedEntity;
import com.netease.nim.uikit.uinfo.NimPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.tordezo.UserSession;
import com.tordezo.tool.userdeta.UserProfileManger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own front to the IM: one instance for the whole app. It logs the user in and out,
 * counts unread messages, looks up profiles through the kit's UserInfoProvider, and passes the
 * tutor's status (from IMCustomNotificationManager) to the screens that listen for it.
 */
public class NimKit {

    public interface LoginCallback {
        void onSuccess(String user, String token);

        void onFailed(int code);

        void onException(Throwable exception);
    }

    public interface OnTutorStatusChangedListener {
        void onTutorStatusChanged(TutorStatusChangedEntity event);
    }

    /**
     * The answer of a tutor status request: im_status and msg on success, with the start and end
     * of the request around it.
     */
    public interface Callback {
        void onSuccess(int status, String msg);

        void onStart();

        void onFailed();

        void onFinish();
    }

    /**
     * Asks the app's server for the status of the user's tutor (the contact list installs it
     * before a chat opens).
     */
    public interface GetTeacherStatusListener {
        void getTeacherStatus(Callback callback);
    }

    private static NimKit instance;

    /**
     * True when the logged-in user is a tutor (role ROLE_TOTUR); set at the IM log-in.
     */
    public boolean isTutor;

    /**
     * The IM account of the student's own tutor (from the profile at log-in), or null.
     */
    public String myTutorNimId;

    private final List<OnTutorStatusChangedListener> tutorStatusListeners = new ArrayList<OnTutorStatusChangedListener>();
    private GetTeacherStatusListener getTeacherStatusListener;

    public static synchronized NimKit getInstance() {
        if (instance == null) {
            instance = new NimKit();
        }
        return instance;
    }

    /**
     * Logs into the IM. On success the account and token are stored (NimPreferences), so the IM
     * logs in again by itself at the next start.
     */
    public void login(final String account, final String token, final LoginCallback callback) {
        if (UserSession.currentUser != null) {
            myTutorNimId = UserSession.currentUser.tutorIMId;
            isTutor = UserSession.currentUser.role == UserProfileManger.ROLE_TOTUR;
        }
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token)).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                Context context = NimUIKit.getContext();
                if (context != null) {
                    NimPreferences.setLoginInfo(context, info.getAccount(), info.getToken());
                }
                if (callback != null) {
                    callback.onSuccess(info.getAccount(), info.getToken());
                }
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        });
    }

    /**
     * Logs the current user out of the IM.
     */
    public void logout() {
        NIMClient.getService(AuthService.class).logout();
    }

    public int getTotalUnreadCount() {
        return NIMClient.getService(MsgService.class).getTotalUnreadCount();
    }

    /**
     * The profile of an IM account from the kit's UserInfoProvider, or null when there is none
     * (yet).
     */
    public UserInfoProvider.UserInfo getUserInfo(String account) {
        UserInfoProvider provider = NimUIKit.getUserInfoProvider();
        return provider == null ? null : provider.getUserInfo(account);
    }

    /**
     * The user's own profile changed on the server: the IM fetches it again.
     */
    public void notifySelfInfoChanged() {
        String account = NimUIKit.getAccount();
        if (account != null) {
            NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account));
        }
    }

    public void observeTutorStatusChangedListener(OnTutorStatusChangedListener listener, boolean register) {
        synchronized (tutorStatusListeners) {
            tutorStatusListeners.remove(listener);
            if (register) {
                tutorStatusListeners.add(listener);
            }
        }
    }

    /**
     * Tells every registered listener of the tutor's new status.
     */
    public void onTutorStatusChanged(TutorStatusChangedEntity event) {
        List<OnTutorStatusChangedListener> listeners;
        synchronized (tutorStatusListeners) {
            listeners = new ArrayList<OnTutorStatusChangedListener>(tutorStatusListeners);
        }
        for (OnTutorStatusChangedListener listener : listeners) {
            listener.onTutorStatusChanged(event);
        }
    }

    public void setOnGetTeacherStatusListener(GetTeacherStatusListener listener) {
        getTeacherStatusListener = listener;
    }
}
