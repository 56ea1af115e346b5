// Stand-in for the NetEase NIM UIKit's SimpleCallback: the answer of a cache fetch.
package com.netease.nim.uikit.cache;

public interface SimpleCallback<T> {
    void onResult(boolean success, T result);
}
