/*
 * Carries share details (title, content, url, image, source) under shareEntity, all as strings.
 */
package com.tordezo.tool.entity;

public class JSFunctionShareEntity extends JSFunctionEntity {

    public Data shareEntity;

    public class Data {
        public String title;
        public String content;
        public String url;
        public String image;
        public String source;
    }
}
