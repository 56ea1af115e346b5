/*
 * Response entity whose data lists BizEx exercise items. Each item has an id, label, int type,
 * content texts, answers, time, audio and picture lists, a score, a tip and single pic and audio
 * fields. All of these are read from keys with the same names.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课后作业
 */
public class BizExEntity extends BaseEntity {
    public List<BizEx> data;
    public static class BizEx implements Serializable{
        public String id;
        public String label;

        public int type;
        public String content;
        /**
         * Only contents starts as an empty list; answers, time, audios and pictures stay null when
         * their keys are absent, so check them before use.
         */
        public ArrayList<String> contents = new ArrayList<String>();

        public ArrayList<String> answers;
        public ArrayList<String> time;
        public ArrayList<String> audios;
        public ArrayList<String> pictures;
        public String score;
        public String tip;
        public String answer;
        public String exercise;

        public String pic;
        public String audio;
        public String audio_text;

    }
}
