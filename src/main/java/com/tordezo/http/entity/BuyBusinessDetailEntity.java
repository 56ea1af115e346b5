/*
 * Holds three nested levels: data has a list of BusinessData groups plus a list of content
 * strings, and each group has its own list of Price entries. Every nested type implements
 * Serializable.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * description:基础包详情
 */

public class BuyBusinessDetailEntity extends BaseEntity {

    public BusinessDetail data;

    public static class BusinessDetail implements Serializable {

        public List<BusinessData> data;

        public List<String> content;

        public static class BusinessData implements Serializable {

            public String id;

            public String type;

            public String name;

            /**
             * Price entries carry the same six fields as BusinessPackageDetail.
             */
            public List<Price> data;

            public static class Price implements Serializable {

                public String pic;
                public String name;
                public String price;
                public String amount;
                public String card_expire; //天数
                public String id;
            }

        }
    }
}
