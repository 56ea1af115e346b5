/*
 * Holds the decoded response that describes a class session: a Data block with class, room,
 * discussion and timing identifiers, nested teacher and material details, and the student and
 * sound-file lists. Gson fills the fields by name, and @SerializedName maps snake_case keys such
 * as user_tool and heartbeat_duration onto camelCase fields. The toString methods chain through
 * the nesting, so printing Data also prints its MaterialInfo, its TeacherInfo and each list
 * element through their own toString.
 */
package com.tordezo.http.entity;

import com.tordezo.tool.entity.MemberInfo;
import com.tordezo.tool.entity.SoundFile;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LastestClassInfoEntity extends BaseEntity {

    public Data data;

    public static class TeacherInfo {
        public String tid;
        public String nickname;
        public String txid;
        public String avatar;
        /**
         * Maps the JSON key user_tool; the list stays null when the response omits that key.
         */
        @SerializedName("user_tool")
        public ArrayList<String> userTool;

        @Override
        public String toString() {
            return "TeacherInfo{" +
                    "tid='" + tid + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", txid='" + txid + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", userTool=" + userTool +
                    '}';
        }
    }

    public static class MaterialInfo {
        public String mid;
        public String md5;
        public String titile;
        public String mainurl;
        public String backurl;

        @Override
        public String toString() {
            return "MaterialInfo{" +
                    "mid='" + mid + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", titile='" + titile + '\'' +
                    ", mainurl='" + mainurl + '\'' +
                    ", backurl='" + backurl + '\'' +
                    '}';
        }
    }

    public static class Data {
        /**
         * Primitive int, so a missing classtype key reads as 0 rather than null.
         */
        public int classtype;
        public String classid;
        public String roomid;
        public String discussionid;
        public String begintime;
        @SerializedName("is_unit_test")
        public String isUnitTest;
        @SerializedName("class_tool")
        public String classTool;
        /**
         * Maps the JSON key heartbeat_duration; as an int, an absent key leaves 0.
         */
        @SerializedName("heartbeat_duration")
        public int heartBeatDuration;

        public MaterialInfo material;
        public TeacherInfo teacher;
        public ArrayList<MemberInfo> students;
        public ArrayList<SoundFile> soundFiles;

        /**
         * Lists the fields in declaration order, except heartBeatDuration, which is appended last.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "classtype=" + classtype +
                    ", classid='" + classid + '\'' +
                    ", roomid='" + roomid + '\'' +
                    ", discussionid='" + discussionid + '\'' +
                    ", begintime='" + begintime + '\'' +
                    ", isUnitTest='" + isUnitTest + '\'' +
                    ", classTool='" + classTool + '\'' +
                    ", material=" + material +
                    ", teacher=" + teacher +
                    ", students=" + students +
                    ", soundFiles=" + soundFiles +
                    ", heartBeatDuration=" + heartBeatDuration +
                    '}';
        }
    }
}
