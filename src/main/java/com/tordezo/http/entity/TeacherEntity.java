/*
 * Holds the teacher list: each Teacher carries profile fields, marks, a rating, a catalog code,
 * and openClass, a list of DateInfo entries that pair a date with a total. Only DateInfo is
 * declared Serializable here. Teacher and the outer entity hold the list through public fields.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TeacherEntity extends BaseEntity {


    /**
     * data : [{"id":"6764","nickname":"sdt6764","pic":"/uploads/actor/20170428/3b0ff75f4e061709c49d846025dc6ef6.jpg","studentFaves":"50","isMyFave":0,"ok_class":"  4000","marks":["魔幻"],"openClass":[{"date":1522252800,"total":"24"},{"date":1522339200,"total":"24"},{"date":1522425600,"total":"24"},{"date":1522512000,"total":"24"},{"date":1522598400,"total":"24"},{"date":1522684800,"total":"24"},{"date":1522771200,"total":"24"}],"good_cmt_rate":"100","catalog":"3"}]
     */

    public ArrayList<Teacher> data;


    public static class Teacher {
        /**
         * id : 6764
         * nickname : sdt6764
         * pic : /uploads/actor/20170428/3b0ff75f4e061709c49d846025dc6ef6.jpg
         * studentFaves : 50
         * isMyFave : 0
         * ok_class : 4000
         * marks : ["魔幻"]
         * openClass : [{"date":1522252800,"total":"24"},{"date":1522339200,"total":"24"},{"date":1522425600,"total":"24"},{"date":1522512000,"total":"24"},{"date":1522598400,"total":"24"},{"date":1522684800,"total":"24"},{"date":1522771200,"total":"24"}]
         * good_cmt_rate : 100
         * catalog : 3
         */

        public String id;
        public String nickname;
        public String pic;
        public String studentFaves; // 喜欢 ID
        /**
         * Int, so an absent key reads as 0, which is the not-favourited value.
         */
        public int isMyFave;// 1 已收藏 0 未收藏
        public String ok_class;
        public ArrayList<String> marks;
        public ArrayList<DateInfo> openClass;
        public String good_cmt_rate; // 好评度
        public String catalog;//1网络不稳定教师，2正常，3外教，4新手
        /**
         * classNum and sortTchTime do not appear in the sample above; when their keys are missing,
         * they stay 0 and null.
         */
        public int classNum;
        public String sortTchTime; // 检索
    }

    public static class DateInfo implements Serializable {
        public String date;
        /**
         * total is an int, while the date paired with it is kept as a string.
         */
        public int total;
    }
}
