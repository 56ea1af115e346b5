/*
 * Holds textbooks grouped by category: data lists TextbookClass groups, each with its own data
 * list of Textbook entries, so lookups go through two levels.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class MaterialEntity extends BaseEntity {
    public ArrayList<TextbookClass> data;

    /**
     * Prints only the outer list; the nested classes define no toString, so their entries show as
     * default object identifiers.
     */
    @Override
    public String toString() {
        return "MaterialEntity{" +
                "data=" + data +
                '}';
    }

    public static class Textbook {
        public String tId;
        public String tName;
        public String isMyFave;
        public String img_url;
        public String count;
        public String totCount;
        public String parent;
    }

    public static class TextbookClass {
        public int cId;
        public String cName;
        public String type; // 1督学课教材 2体验课教材 3无类型
        public ArrayList<Textbook> data;
    }
}
