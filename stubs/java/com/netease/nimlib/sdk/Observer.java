// Stand-in for the NetEase NIM SDK's Observer: what the code registers with MsgServiceObserve to be
// told of events of the in-memory IM on this device.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
