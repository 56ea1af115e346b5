// Stand-in for the Tencent IM SDK's TIMConnListener (com.tencent.TIMConnListener): told when the
// in-memory bus connects (at log-in) and when a test changes the connection (TIMManager.setConnected).
package com.tencent;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
