/*
 * Lists bound teachers, each Serializable, with profile fields, marks, favourite and class counts,
 * rating, remaining days and a catalog code kept as a string.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MyBoundTeacherDetailEntity extends BaseEntity {


    public ArrayList<BoundTeacherDetail> data;

    public static class BoundTeacherDetail implements Serializable{
        public String id;
        public String nickname;
        public String pic;
        /**
         * A string here, whereas TeacherEntity.Teacher.isMyFave is an int.
         */
        public String isMyFave;
        public ArrayList<String> marks;
        public String studentFaves;
        public String cnt;
        public String ok_class;
        public String good_cmt_rate;
        public String catalog;//1网络不稳定教师，2正常，3外教，4新手
        public String classNum;
        public String left_days;
        public String sortTchTime;
    }
}
