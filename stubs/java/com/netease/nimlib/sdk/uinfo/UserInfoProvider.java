// Stand-in for the NetEase NIM SDK's UserInfoProvider: what the app implements to tell the IM the
// names, avatars and icons of accounts and teams.
package com.netease.nimlib.sdk.uinfo;

import android.graphics.Bitmap;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface UserInfoProvider {

    interface UserInfo {
        String getAccount();

        String getName();

        String getAvatar();
    }

    UserInfo getUserInfo(String account);

    int getDefaultIconResId();

    Bitmap getTeamIcon(String teamId);

    Bitmap getAvatarForMessageNotifier(String account);

    String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType);
}
