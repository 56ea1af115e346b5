// Stand-in for the NetEase NIM SDK's UserService: the profiles of the in-memory IM's accounts.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public interface UserService {
    /** The profile known on this device, or null. */
    NimUserInfo getUserInfo(String account);

    /** The callback gets the profiles found; unknown accounts are left out. */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);
}
