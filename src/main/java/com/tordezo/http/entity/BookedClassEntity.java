/*
 * Holds a list of booked classes, each with a nested Teacher and course data kept mostly in String
 * fields. Both nested types implement Serializable, so a BookedClass can be written with Java
 * serialization when its field values allow it. Teacher needs that interface because BookedClass
 * holds one. voiceUrl is read from the voice_url key through Gson's SerializedName.
 */
package com.tordezo.http.entity;

import com.tordezo.tool.entity.SoundFile;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BookedClassEntity extends BaseEntity {
   public ArrayList<BookedClass> data;

    public static class BookedClass implements Serializable {
        public String id;
        public String begin_time;
        public String use_tool;
        public String pdf;
        public String tname;
        public String mname;
        public String cname;
        public String levelId;
        public String mid;
        public String acoin;
        public String acoin_free;
        /**
         * course is an int, while other values such as acoin and levelId are Strings.
         */
        public int course;
        public String free_try;
        public String class_type;
        public String preview_status;
        public String stype;
        public Teacher teacher;
        /**
         * less_id is the one field that toString leaves out.
         */
        public int less_id;
        //课件音频文件
        public ArrayList<SoundFile> soundFiles;
        /**
         * is_unit_test is an int flag and is kept under its key name.
         */
        public int is_unit_test;
        //课件音频文件
        @SerializedName("voice_url")
        public String voiceUrl;

        @Override
        public String toString() {
            // Prints fields in its own order rather than declaration order, and nests teacher and
            // soundFiles through their toString methods.
            return "BookedClass{" +
                    "id='" + id + '\'' +
                    ", begin_time='" + begin_time + '\'' +
                    ", mid='" + mid + '\'' +
                    ", use_tool='" + use_tool + '\'' +
                    ", acoin='" + acoin + '\'' +
                    ", acoin_free='" + acoin_free + '\'' +
                    ", cname='" + cname + '\'' +
                    ", tname='" + tname + '\'' +
                    ", mname='" + mname + '\'' +
                    ", course=" + course +
                    ", free_try='" + free_try + '\'' +
                    ", class_type='" + class_type + '\'' +
                    ", pdf='" + pdf + '\'' +
                    ", preview_status='" + preview_status + '\'' +
                    ", teacher=" + teacher +
                    ", levelId='" + levelId + '\'' +
                    ", stype='" + stype + '\'' +
                    ", soundFiles=" + soundFiles +
                    ", is_unit_test=" + is_unit_test +
                    ", voiceUrl='" + voiceUrl + '\'' +
                    '}';
        }
    }

    public static class Teacher implements Serializable {
        public String tid;
        public String nickname;
        public String pic;
        public String qq;
        public String skype;
        public String zoom;
        public String tx_identifier;

        /**
         * Wraps each value in single quotes, so a null field prints as 'null'.
         */
        @Override
        public String toString() {
            return "Teacher{" +
                    "tid='" + tid + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", pic='" + pic + '\'' +
                    ", qq='" + qq + '\'' +
                    ", skype='" + skype + '\'' +
                    ", zoom='" + zoom + '\'' +
                    ", tx_identifier='" + tx_identifier + '\'' +
                    '}';
        }
    }

}
