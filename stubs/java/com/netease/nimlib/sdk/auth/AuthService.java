// Stand-in for the NetEase NIM SDK's AuthService: log-in and log-out of the in-memory IM on this
// device.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    /**
     * The callback gets the LoginInfo on success, or onFailed(302) for an empty account or token,
     * or a token that does not match the one the account was given.
     */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
