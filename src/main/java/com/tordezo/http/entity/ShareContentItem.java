/*
 * Wraps one share item with its title, content, url and images, an integer type id, and a method
 * id kept as a string.
 */
package com.tordezo.http.entity;

public class ShareContentItem extends BaseEntity {


    public Item data;

    public static class Item {
        public int id;
        public String title;
        public String content;
        public String url;
        public String images;
        public int type_id;
        public String method_id;
    }
}
