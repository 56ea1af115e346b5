// Stand-in for the NetEase NIM SDK's AbortableFuture: an InvocationFuture (log-in) that can be
// called off before its answer is handed over.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
