/*
 * Holds a list of course purchase options whose counts, months and total_money are ints, unlike
 * the String id.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class BuyCourseDetailEntity extends BaseEntity {

    public ArrayList<BuyCourseDetailData> data;

    public static class BuyCourseDetailData {
        public String id;
        public int total_lsns;
        public int days_per_week;
        public int lsns_per_day;
        public int months;
        public int total_money;

        //服务期
        public int expiry;
        //面值
        public int acoin;
    }
}
