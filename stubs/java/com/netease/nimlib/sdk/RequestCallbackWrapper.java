// Stand-in for the NetEase NIM SDK's RequestCallbackWrapper: folds the three answers of a
// RequestCallback into one onResult(code, result, exception), 200 meaning success.
package com.netease.nimlib.sdk;

public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {
    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T result) {
        onResult(200, result, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onException(Throwable exception) {
        onResult(1000, null, exception);
    }
}
