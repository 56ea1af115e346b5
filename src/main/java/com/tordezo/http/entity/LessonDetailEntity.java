package com.tordezo.http.entity;

import com.tordezo.prepare.entity.TipVideo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable so the whole lesson can be written out as is, and every nested type it holds must
 * be Serializable too.
 */
public class LessonDetailEntity extends BaseEntity implements Serializable{

    public String id;//教学课ID",
    public String name;//教学课名字",
    public String info;//简介",
    public String score;//该教学课可获取的积分",
    public String mid;//所属素材ID",
    public String unitId;//所属unitId
    public TipVideo video;//讲解视频",（参考介绍视频数据结构）
    public String knowledgeNum;//知识点数量",
    public String levelId;//等级ID

    public ArrayList<TipAudio> tips;//讲解音频",（参考讲解音频数据结构）
    public ArrayList<Exercise> exercises;//测试题数据",（参考测试题数据）

    public static class TipAudio implements Serializable{
        public String id;//讲解音频ID",
        public String audio;//讲解音频地址",
        public String pic;//讲解素材图片",
        public String info;//讲解音频知识点",
        public String content;//讲解音频转换文字
    }

    public static class Exercise implements Serializable{
        public int id;//测试题ID",
        public String label;//题目中包含的标记数量",
        /**
         * Stored as a byte; every listed type code fits in that range.
         */
        public byte type;//题目类型 1,单选 2,多选 3,朗读题 4,判断题 5，连句成段，6，音频排序 7 单词拼写 8 听音乐 9 听音乐并排序",
        public byte exercise;//前置习题（0无前置、1听音频、2看文字、3看图片）
        /**
         * Starts empty, so it is not null when the key is absent; an explicit JSON null still
         * replaces it.
         */
        public ArrayList<String> contents = new ArrayList<>();//题目文字,当exercise==2的时候会有
        public String pic;//图片地址",
        public String audio;//讲解音频地址",
        public String audio_text;//讲解音频文字
        public String tip;//题目的提示语",
        public String score;//题目分数
        public String localAudio;//本地录音的路径(跟调用的时候有关)

        public ArrayList<String> answers;//当type=1或者2的时候answer字段会没有值,新加的字段用来做选择答案
        public String answer;//原有字段,当正确答案只有一个的时候使用

        public String content;
        public ArrayList<String> pictures;
        public ArrayList<String> audios;
        public ArrayList<String> time;

        /**
         * Four slots, each null until set; a fifth index throws ArrayIndexOutOfBoundsException.
         */
        public String[] localAudios = new String[4];
    }
}
