// Stand-in for the Tencent IM SDK's TIMValueCallBack (com.tencent.TIMValueCallBack): the result of
// a call with a value, such as TIMConversation.sendMessage. Part of the in-memory message bus.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
