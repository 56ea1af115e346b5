/*
 * Holds teacher time slots as a list of lists, one inner list per group; in the sample, the third
 * group holds two slots. The id, begin time and twoHour of each slot are strings, while status is
 * an int.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class TeacherTimesEntity extends BaseEntity {

    /**
     * data : [[{"id":"35423627","status":0,"begin_time":"1534291200","tid":"","twoHour":0}],[{"id":"35423748","status":0,"begin_time":"1534376400","tid":"","twoHour":0}],[{"id":"35423873","status":0,"begin_time":"1534546200","tid":"16453","twoHour":0},{"id":"35423900","status":0,"begin_time":"1534551600","tid":"16453","twoHour":0}]]
     */

    public ArrayList<ArrayList<TeacherTime>> data;

    public static class TeacherTime {
        /**
         * id : 35423627
         * status : 0
         * begin_time : 1534291200
         * tid :
         * twoHour : 0
         */

        public String id;
        public int status;
        public String begin_time;
        public String tid;
        public String twoHour;
    }
}
