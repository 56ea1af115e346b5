/*
 * Holds a checkout summary in three parts: the usable coupons, the package in the shopping cart,
 * and the computed money totals. Money values are floats, while lesson counts, months and flags
 * are ints.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class PaymentDetailsEntity extends BaseEntity {

    public PaymentDetailsData data;

    public static class PaymentDetailsData {
        public ArrayList<CouponData> cart_coupon;
        public ShoppingCartData carts;
        public DiscountCartData cart_info;
    }

    public static class ShoppingCartData {
        public String id;
        public int total_lsns;
        public int lsns_per_day;
        public String combo_name;
        public int months;
        public String begin_date;
    }

    public static class CouponData {
        public String id;
        public float amount;
    }

    public static class DiscountCartData {
        public float origin_total_money;
        public float total_money;
        /**
         * Also a float, although card_id beside it is a string.
         */
        public float card_num;
        public float total_acoin;
        public String card_id;
        public float floor_money;
        public int acoin_expiry;
        /**
         * Ints, so a missing acoin_expiry or use_card key reads as 0.
         */
        public int use_card;
    }
}
