// Stand-in for the Tencent AV SDK's AVCallback (com.tencent.av.sdk.AVCallback): the result of an
// asynchronous call of the AV stand-in (context start, cancelAllView), given on the main looper.
package com.tencent.av.sdk;

public interface AVCallback {
    void onComplete(int result, String message);
}
