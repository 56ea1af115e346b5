// Stand-in for the NetEase NIM SDK's MsgTypeEnum: the kinds of message the in-memory IM carries
// (text sent by a user, tip written by the IM itself, e.g. for a revoked message).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text,
    tip
}
