// Stand-in for the NetEase NIM SDK's InvocationFuture: the pending answer of a call of the
// in-memory IM, handed to the callback on the main looper.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
