/*
 * Supplies user profiles and a default avatar to the NIM SDK from its local user cache, while the
 * team-icon and message-notifier hooks return null.
 */
package com.tordezo.tool.im;

import android.graphics.Bitmap;

import com.tordezo.tool.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;

public class NimUserInfoProvider implements UserInfoProvider {
	@Override
	public UserInfo getUserInfo(String account) {
		NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(account);
		// On a cache miss, the profile is requested from the server and null is returned for now;
		// a later call may then find the profile cached.
		if (user == null) {
			NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account));
		}
		return user;
	}

	@Override
	public int getDefaultIconResId() {
		return R.drawable.nim_avatar_p2p;
	}

	@Override
	public Bitmap getTeamIcon(String teamId) {
		return null;
	}

	@Override
	public Bitmap getAvatarForMessageNotifier(String account) {
		return null;
	}

	@Override
	public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
		return null;
	}
}
