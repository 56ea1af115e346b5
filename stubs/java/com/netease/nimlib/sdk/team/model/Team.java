// Stand-in for the NetEase NIM SDK's Team: a team (group chat) of the in-memory IM.
package com.netease.nimlib.sdk.team.model;

public interface Team {
    String getId();

    String getName();

    /** Free text the team's maker attached; this app keeps JSON with "teamAvatar" in it. */
    String getExtension();

    /** True when the user has muted the team's notices. */
    boolean mute();
}
