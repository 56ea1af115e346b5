/*
 * Lists team members with their role, level and tutor flag; Gson maps team_role, user_level and
 * is_tutor onto camelCase fields.
 */
package com.tordezo.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TeamMembersEntity extends BaseEntity{
    public ArrayList<TeamMember> data;

    public static class TeamMember {
        /**
         * The values used by teamRole; they are static final, so Gson does not read them from the
         * response.
         */
        public static final int TEAM_ROLE_OWNER = 1;
        public static final int TEAM_ROLE_ADMIN = 2;
        public static final int TEAM_ROLE_MEMBER = 3;
        public String avatar;
        public String nickname;
        public String id;
        public String account;
        @SerializedName("team_role")
        public int teamRole;
        @SerializedName("user_level")
        public String userLevel;
        @SerializedName("is_tutor")
        public boolean isTutor;
    }
}
