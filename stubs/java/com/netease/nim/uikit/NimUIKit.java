// Stand-in for the NetEase NIM UIKit's NimUIKit (with the app's team-info form): the entry to the
// chat screens of the in-memory IM, and what the app hands the kit (its user info provider, its
// session listener, the tip message view).
package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.session.MessageActivity;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.SessionEventListener;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderTip;
import com.netease.nimlib.LocalIm;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class NimUIKit {
    private static Context context;
    private static UserInfoProvider userInfoProvider;
    private static SessionEventListener sessionListener;
    private static Class<? extends MsgViewHolderBase> tipMsgViewHolder = MsgViewHolderTip.class;

    public static void init(Context appContext, UserInfoProvider provider) {
        context = appContext.getApplicationContext();
        userInfoProvider = provider;
    }

    public static Context getContext() {
        return context;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    /** The logged-in IM account, or null. */
    public static String getAccount() {
        return LocalIm.get().getAccount();
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        tipMsgViewHolder = viewHolder;
    }

    public static Class<? extends MsgViewHolderBase> getTipMsgViewHolder() {
        return tipMsgViewHolder;
    }

    /** Opens the chat with an account (P2P) or a team; customization may be null. */
    public static void startChatting(Context context, String account, SessionTypeEnum sessionType,
                                     SessionCustomization customization) {
        MessageActivity.start(context, account, sessionType, customization);
    }

    /** The team's menu: its announcements and its members, each handled by the app's button. */
    public static void startTeamInfo(final Context context, final String teamId,
                                     final SessionCustomization.OptionsButton announcement,
                                     final SessionCustomization.OptionsButton members) {
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(TeamDataCache.getInstance().getTeamName(teamId));
        dialog.addItem("Announcements", new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                announcement.onClick(context, null, teamId);
            }
        });
        dialog.addItem("Members", new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                members.onClick(context, null, teamId);
            }
        });
        dialog.show();
    }
}
