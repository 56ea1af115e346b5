// Stand-in for the Tencent IM SDK's TIMUserStatusListener (com.tencent.TIMUserStatusListener):
// told when a test forces the logged-in user off the in-memory bus (TIMManager.forceOffline).
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
