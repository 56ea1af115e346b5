/*
 * Wraps the details of one tutor: id, nicknames, avatar and face images, phone, working time and
 * seat number. All are strings whose field names keep the response's snake_case keys, as in the
 * sample above.
 */
package com.tordezo.http.entity;

public class MyExclusiveTutorDetailEntity extends BaseEntity {


    /**
     * data : {"id":"1","nickname":"1","avatar":"1","app_nickname":"1","face":"1","mobile":"1","work_time":"1","seat_num":"1"}
     */

    public TutorDetail data;

    public static class TutorDetail {
        /**
         * id : 1
         * nickname : 1
         * avatar : 1
         * app_nickname : 1
         * face : 1
         * mobile : 1
         * work_time : 1
         * seat_num : 1
         */

        public String id;
        public String nickname;
        public String avatar;
        public String app_nickname;
        public String face;
        public String mobile;
        public String work_time;
        public String seat_num;
    }
}
