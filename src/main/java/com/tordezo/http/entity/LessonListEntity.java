/*
 * Wraps a list of teaching lessons, each carrying an integer id, a name, an intro and a cover
 * picture.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class LessonListEntity extends BaseEntity {

    public ArrayList<Lesson> data;// 教学课列表",（参考教学课项），返回指定softwareId下的教学课列表",


    public static class Lesson {
        public int id;// 教学课ID",
        public String name;// 教学课名字",
        public String info;// 简介",
        public String pic;// 教学课封面图片",
    }
}
