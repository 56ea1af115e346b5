/*
 * Holds the price list as a list of lists of packages, so each inner list is one group and a
 * lookup needs two indices; for example, data.get(0).get(1) is the second package of the first
 * group. Every field, including counts and money, is a string.
 */
package com.tordezo.http.entity;

import java.util.List;

public class PriceListEntity extends BaseEntity {

    public List<List<Data>> data;

    public static class Data {
        //套课ID
        public String id;
        //是否激活（1未激活，2已激活）
        public String status;
        //套餐名称
        public String combo_name;
        //每天课数
        public String lsns_per_day;
        //每周上课天数
        public String days_per_week;
        //每月课数
        public String months;
        //总课数
        public String total_lsns;
        //该套课总金额
        public String total_money;
        //该套课每日金额
        public String price;
        // A币价格
        public String aprice;
        //赠送A币数量
        public String acoin;
        //特殊备注，eg:"比率最佳，相当于4.3折"
        public String special;
        // 其他特惠(没有赠送A币时，给出一个与月线课程的性价比参考)(套餐内所不含有的课程，搭配统一课程匹配等等。)
        public String acoin_present;
        //最大A币奖学金
        public String max360;
        //是否可以使用优惠券
        public String can_use_coupon;
    }
}
