/*
 * Holds a tutor's students in data.list, one level deeper than most wrappers, so callers read
 * entity.data.list. Each Student is Serializable and carries an avatar, a nickname, levels, an id,
 * and new and login flags.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.List;

public class StudentsOfTutorEntity extends BaseEntity{

    public Data data;

    public static class Data implements Serializable{

        public List<Student> list;
    }

    public static class Student implements Serializable {
        public String avatar;
        public String nick;
        public String level;
        public String id;
        /**
         * Primitive booleans, so absent keys read as false.
         */
        public boolean is_new;
        public boolean is_login;
        public String sub_level;

        @Override
        public String toString() {
            return "Student{" +
                    "avatar='" + avatar + '\'' +
                    ", nick='" + nick + '\'' +
                    ", level='" + level + '\'' +
                    ", id='" + id + '\'' +
                    ", is_new=" + is_new +
                    ", is_login=" + is_login +
                    ", sub_level='" + sub_level + '\'' +
                    '}';
        }
    }
}
