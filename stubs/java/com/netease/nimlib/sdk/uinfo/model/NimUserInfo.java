// Stand-in for the NetEase NIM SDK's NimUserInfo: the IM's own profile of an account.
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public interface NimUserInfo extends UserInfoProvider.UserInfo {
}
