/*
 * Holds a list, started empty, of Serializable package entries whose price, amount and card_expire
 * fields are Strings.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessPackageContentEntity extends BaseEntity {
    public List<BusinessPackageDetail> data = new ArrayList<>();

    public static class BusinessPackageDetail implements Serializable {
        public String pic;
        public String name;
        public String price;
        public String amount;
        public String card_expire; //天数
        public String id;
    }


}
