// Stand-in for the Tencent IM SDK's TIMConversationType (com.tencent.TIMConversationType): a
// one-to-one (C2C) or a group conversation on the in-memory bus.
package com.tencent;

public enum TIMConversationType {
    C2C,
    Group
}
