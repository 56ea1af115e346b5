/*
 * Wraps a list of orders, each with an id, type, money and coin amounts, a status, times and a
 * title, all kept as strings.
 */
package com.tordezo.http.entity;

import java.util.List;

public class OrderListEntity extends BaseEntity {

    public List<Data> data;

    public static class Data {
        public String order_id;
        public String type;
        public String total_money;
        public String acoin;
        public String status;//1、未完成 2、已完成
        public String c_time;
        public String begin_time;
        public String title;
    }
}
