// Stand-in for the NetEase NIM SDK's RequestCallback: the answer to a call of the in-memory IM.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
