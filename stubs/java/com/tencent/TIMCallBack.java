// Stand-in for the Tencent IM SDK's TIMCallBack (com.tencent.TIMCallBack): the result of a call
// without a value, such as TIMManager.login. Part of the in-memory message bus in this package.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
