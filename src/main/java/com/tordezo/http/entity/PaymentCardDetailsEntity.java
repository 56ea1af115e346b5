/*
 * Wraps the details of one payment card: id, amount, expiry, price and title, all kept as strings.
 */
package com.tordezo.http.entity;

import java.io.Serializable;

public class PaymentCardDetailsEntity extends BaseEntity {

    public PaymentCardDetailsData data;

    public class PaymentCardDetailsData implements Serializable {
        public String id;
        public String amount;
        public String card_expire;
        public String price;
        public String card_title;
    }
}
