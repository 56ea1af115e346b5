// Stand-in for the NetEase NIM SDK's TeamMember: an account in a team, with its role.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

public interface TeamMember {
    String getTid();

    String getAccount();

    TeamMemberType getType();
}
