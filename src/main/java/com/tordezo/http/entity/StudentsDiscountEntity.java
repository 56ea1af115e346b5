/*
 * Wraps a discount payload made of two integers, comboClass and catalog.
 */
package com.tordezo.http.entity;

public class StudentsDiscountEntity extends BaseEntity {

    /**
     * data : {"comboClass":1200,"catalog":30}
     */

    public Discount data;


    public static class Discount {
        /**
         * comboClass : 1200
         * catalog : 30
         */

        public int comboClass;
        public int catalog;
    }
}
