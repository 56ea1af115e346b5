/*
 * Holds one teacher's full profile: ratings, voice and intro, marks, taught courses grouped by
 * name, open classes, and binding info. BindingInfo keeps its begin and end times as longs and
 * lists its booked slots as BindingRange pairs of id and time.
 */
package com.tordezo.http.entity;

import java.util.List;

public class TeacherDetailEntity extends BaseEntity {

    public Teacher data;


    public static class Teacher {
        public String id;
        public String nickname;
        public String pic;
        public String chinese;
        public String aplf;
        public String apl;
        public String fav;
        public String goodCmtRate;
        public String catalog;
        public String voice;
        public String intro;
        public BindingInfo bind_info;// 被约信息
        /**
         * myfav is a boolean here, while is_bind below is an int code.
         */
        public boolean myfav;
        public int is_bind;// 是否绑定 1为绑定 0 为未绑定
        public List<String> marks;
        public List<String> tch_course;
        public List<Courses> courses;
        public List<String> open_class;
        public String is_tester;
    }

    public static class BindingInfo {
        public int days;
        public int left_days;
        public long begin_time;
        public long end_time;
        public List<BindingRange> lsn;
    }

    public static class BindingRange {
        public String id;
        public String just_time;
    }

    public static class Courses {
        /**
         * name : 口语
         * data : ["课堂管理","课堂管理口语","'Hey"]
         */

        public String name;
        /**
         * The item names within one course group.
         */
        public List<String> data;

    }


}
