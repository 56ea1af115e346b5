// Stand-in for the NetEase NIM SDK's NIMClient: hands out the services of the in-memory IM on this
// device (com.netease.nimlib.LocalIm).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.LocalIm;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {

    /**
     * Starts the IM; with a stored LoginInfo the user is logged in again at once, as the SDK's
     * automatic log-in does.
     */
    public static void init(Context context, LoginInfo info) {
        if (info != null) {
            LocalIm.get().login(info);
        }
    }

    /**
     * AuthService, MsgService, MsgServiceObserve and UserService are all served by LocalIm.
     */
    public static <T> T getService(Class<T> clazz) {
        Object service = LocalIm.get();
        if (!clazz.isInstance(service)) {
            throw new IllegalArgumentException("no such service: " + clazz.getName());
        }
        return clazz.cast(service);
    }
}
