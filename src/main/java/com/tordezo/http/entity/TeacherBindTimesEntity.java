package com.tordezo.http.entity;

import java.util.ArrayList;

public class TeacherBindTimesEntity extends BaseEntity {
    public TeacherBindTime data;

    /**
     * status holds the listed codes as an int, while just_time stays a string.
     */
    public static class TimeData {
        // 1-正常 2-取消  3-更改 4-出场 5-已约 6-迟到出场
        public int status;
        public String just_time;//时间
    }

    public static class TeacherBindTime {
        public String tid;
        public String tname;
        public String tpic;
        public ArrayList<TimeData> lsn;
        public String begin_time;
        public String end_time;
        /**
         * weekday is a string holding 1 to 7, not an int.
         */
        public String weekday;// 周几 1-7
        /**
         * fav, good and acoin are doubles, so format them before showing.
         */
        public double fav; // 喜欢 ID
        public double good;// 好评度
        public double acoin;// 耽误总长度 A币数量
        public int catalog;// 1网络不稳定教师，2正常，3外教，4新手
        public String direction;// 介绍教师分类 （隐藏不介绍）
        public int bind_num;// 绑定数
        public String rule_url;// 规则链接
    }
}
