// Stand-in for the NetEase NIM UIKit's TeamDataCache: teams and their members, read from the
// in-memory IM.
package com.netease.nim.uikit.cache;

import android.text.TextUtils;

import com.netease.nimlib.LocalIm;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class TeamDataCache {
    private static final TeamDataCache INSTANCE = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return INSTANCE;
    }

    public Team getTeamById(String teamId) {
        return LocalIm.get().getTeam(teamId);
    }

    /** The team's name, or its id when the team is unknown or has no name. */
    public String getTeamName(String teamId) {
        Team team = getTeamById(teamId);
        return team == null || TextUtils.isEmpty(team.getName()) ? teamId : team.getName();
    }

    /** The callback gets (false, null) for an unknown team. */
    public void fetchTeamMemberList(String teamId, final SimpleCallback<List<TeamMember>> callback) {
        LocalIm.get().queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> result, Throwable exception) {
                callback.onResult(code == 200, result);
            }
        });
    }
}
