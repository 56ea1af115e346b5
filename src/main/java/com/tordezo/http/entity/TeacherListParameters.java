/*
 * A Serializable set of filters for a teacher list query: date, hour and minute, textbook, label,
 * class tier, tool permission and gender.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TeacherListParameters implements Serializable{
    public String date;
    public String hh;
    public String mm;
    public String textBookClassification;
    public String textBookId;
    public String label; // 标签
    public int teacherClass = 1; // 1 骨干金牌, 2 特级金牌
    /**
     * For both toolAllow and gender, -1 is the default and lies outside the codes listed.
     */
    public int toolAllow = -1; // 1 只允许 2 禁止
    /**
     * 0 男 1 女
     */
    public int gender = -1;
    public ArrayList<String> marks = new ArrayList<>(); //标签 （已废弃）
}
