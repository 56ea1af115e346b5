/*
 * Builds the chat-screen customization for team sessions: an options button that opens the kit's
 * team info screen, wired to this app's announcement and member screens, plus an announcement
 * button for the session itself. Non-team sessions get null.
 */
package com.tordezo.tool.im;

import android.content.Context;
import android.view.View;

import com.tordezo.tool.R;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;

public class SessionCustomizationFactory {
	public static SessionCustomization createTeamCustomization(String sessionId, SessionTypeEnum sessionType) {
		if (sessionType != SessionTypeEnum.Team) {
			return null;
		}
		SessionCustomization customization = new SessionCustomization();
		customization.buttons = new ArrayList<>();

		SessionCustomization.OptionsButton teamInfo = new SessionCustomization.OptionsButton() {

			@Override
			public void onClick(Context context, View view, final String teamId) {
				// 群管理
				NimUIKit.startTeamInfo(context, teamId,
									   new SessionCustomization.OptionsButton() {

										   @Override
										   public void onClick(Context context, View view, String clickedTeamId) {
											   context.startActivity(GroupAnnouncementActivity.createIntent(context, teamId));
										   }
									   }, new SessionCustomization.OptionsButton() {

											@Override
											public void onClick(Context context, View view, String teamId) {
												context.startActivity(GroupMemberActivity.createIntent(context, teamId));
											}
										});
			}
		};
		teamInfo.stringId = R.string.nim_team_setting;
		teamInfo.iconId = R.drawable.ic_im_gourp_info;
		customization.teamAnnouncementButton =
				new SessionCustomization.OptionsButton() {

					@Override
					public void onClick(Context context, View view, String teamId) {
						context.startActivity(GroupAnnouncementActivity.createIntent(context, teamId));
					}
				};
		customization.buttons.add(teamInfo);

		return customization;
	}
}
