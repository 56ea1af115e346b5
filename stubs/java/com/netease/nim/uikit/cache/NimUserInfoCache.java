// Stand-in for the NetEase NIM UIKit's NimUserInfoCache: display names of IM accounts, read from the
// profiles the in-memory IM holds (UserService).
package com.netease.nim.uikit.cache;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class NimUserInfoCache {
    private static final NimUserInfoCache INSTANCE = new NimUserInfoCache();

    public static NimUserInfoCache getInstance() {
        return INSTANCE;
    }

    /** The profile's name, or the account itself when there is no profile or no name. */
    public String getUserName(String account) {
        NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(account);
        if (user == null || TextUtils.isEmpty(user.getName())) {
            return account;
        }
        return user.getName();
    }
}
