// Stand-in for the Tencent IM SDK's TIMElemType (com.tencent.TIMElemType): the kinds of message
// element the app sends on the in-memory bus.
package com.tencent;

public enum TIMElemType {
    Custom,
    Text
}
