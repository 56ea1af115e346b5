/*
 * Holds a class review record: attendance, the teacher's memo split into advice, phrases, voice
 * and words, and references to the lesson and teacher. Unlike MemoReviewerBizEntity, most fields
 * stay strings, and only the snake_case keys are renamed through @SerializedName.
 */
package com.tordezo.http.entity;

import com.google.gson.annotations.SerializedName;

public class MemoReviewerEntity extends BaseEntity {

    public Data data;

    public static class Data {
        public String id;
        public int isAttend;
        public int choice;
        public String memo;

        @SerializedName("begin_time")
        public String beginTime;
        public String cid;
        public String cname;
        public String mname;
        public String mid;
        public String status;
        @SerializedName("free_try")
        public String freeTry;
        @SerializedName("memo_advice")
        public String memoAdvice;
        @SerializedName("memo_phrases")
        public String memoPhrases;
        @SerializedName("memo_voice")
        public String memoVoice;
        @SerializedName("memo_words")
        public String memoWords;
        public String pic;
        public String pdf;
        public String stype;
        public Teacher teacher;
        public String tname;
        public boolean canCom;
    }


    /**
     * Separate from MemoReviewerBizEntity.Teacher: here the keys nickname, tpic and tid bind
     * directly by field name.
     */
    public static class Teacher {
        public String nickname;
        public String tpic;
        public String tid;
    }
}
