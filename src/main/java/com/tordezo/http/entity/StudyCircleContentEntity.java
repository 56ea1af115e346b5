/*
 * Wraps study-circle posts, each with a title, url, content, image and creation time.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;
import java.util.List;

public class StudyCircleContentEntity extends BaseEntity {

    /**
     * Starts as an empty list, so it is non-null even when nothing assigns it.
     */
    public List<Data> data = new ArrayList<>();

    public static class Data {
        public String id;
        public String title;
        public String url;
        public String content;
        public String image;
        public String create_time;
    }
}
