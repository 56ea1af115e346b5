/*
 * Holds a student's profile with account, levels, IM account and remark, and the weekly plan as
 * plain and _EU lesson and day counts. Gson maps the snake_case keys to camelCase fields through
 * @SerializedName. The lesson and day counts are ints, so a missing key reads as 0.
 */
package com.tordezo.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StudentsDetailEntity extends BaseEntity {

    public Data data;

    public static class Data {
        public String nickname;
        public String id;
        // 头像地址
        public String avatar;
        // 账户
        public String mobile;
        // 等级
        public String level;
        // im备注名
        @SerializedName("im_remark")
        public String imRemark;
        // 等级
        @SerializedName("sub_level")
        public String subLevel;
        @SerializedName("lsns_per_day")
        public int lsnsPerDay;
        @SerializedName("lsns_per_day_eu")
        public int lsnsPerDayEU;
        @SerializedName("days_per_week")
        public int daysPerWeek;
        @SerializedName("days_per_week_eu")
        public int daysPerWeekEU;
        /**
         * Has no annotation, so the JSON key must be packages; the list stays null when that key
         * is absent.
         */
        public List<String> packages;
        @SerializedName("im_account")
        public String imAccount;

        /**
         * Includes the mobile account along with the other fields, so logging this object writes
         * it out.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "nickname='" + nickname + '\'' +
                    ", id='" + id + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", level='" + level + '\'' +
                    ", imRemark='" + imRemark + '\'' +
                    ", subLevel='" + subLevel + '\'' +
                    ", lsnsPerDay=" + lsnsPerDay +
                    ", lsnsPerDayEU=" + lsnsPerDayEU +
                    ", daysPerWeek=" + daysPerWeek +
                    ", daysPerWeekEU=" + daysPerWeekEU +
                    ", packages=" + packages +
                    ", imAccount='" + imAccount + '\'' +
                    '}';
        }
    }
}
