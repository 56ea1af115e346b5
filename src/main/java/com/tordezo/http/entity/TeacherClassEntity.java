/*
 * Holds one teacher's summary and course list; unlike most wrappers, the payload sits in the
 * top-level fields teacher and course rather than in data. Course ids and begin times are strings
 * even though they carry numbers.
 */
package com.tordezo.http.entity;

import java.util.List;

public class TeacherClassEntity extends BaseEntity {

    /**
     * teacher : {"nickname":"sdsd","catalog":"2","pic":"/uploads/actor/20180529/99cab763ea246a06fe9d5a971481d8e0.jpg"}
     * course : [{"id":"32815484","begin_time":"1535166000"},{"id":"32815500","begin_time":"1535425200"},{"id":"32815508","begin_time":"1535772300"},{"id":"32815516","begin_time":"1536031500"}]
     */

    public Teacher teacher;
    public List<Courses> course;

    public static class Teacher {
        /**
         * nickname : sdsd
         * catalog : 2 1表示新手,2表示网络不稳定,3特级金牌,4骨干金牌
         * pic : /uploads/actor/20180529/99cab763ea246a06fe9d5a971481d8e0.jpg
         */

        public String nickname;
        /**
         * A string, although the codes listed in the comment above are numbers.
         */
        public String catalog;
        public String pic;
    }

    public static class Courses {
        /**
         * id : 32815484
         * begin_time : 1535166000
         */
        public String id;
        public String begin_time;
    }
}
