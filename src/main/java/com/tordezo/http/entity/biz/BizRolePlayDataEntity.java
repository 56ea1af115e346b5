/*
 * Maps role-play data: each RolePlayData pairs one audio string with its acting roles and a list
 * of lines, and each line names its speaker, text, avatar and an int start_time. Field names match
 * the JSON keys directly.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class BizRolePlayDataEntity extends BaseEntity {

    public ArrayList<RolePlayData> data;

    public static class RolePlayData implements Serializable {

        public String audio;

        public ArrayList<Role> acting_roles;

        public ArrayList<RolePlayDetail> list;
    }

    public static class Role implements Serializable {

        public String name;

        public String avatar;
        
    }

    public static class RolePlayDetail implements Serializable {

        public String name;

        public String text;

        public String avatar;

        public int start_time;
    }
}
