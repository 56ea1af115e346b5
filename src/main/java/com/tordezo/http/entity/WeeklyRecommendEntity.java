/*
 * Response entity whose data holds two strings, tutor and course.
 */
package com.tordezo.http.entity;

public class WeeklyRecommendEntity extends BaseEntity {

    public Data data;

    public static class Data{
        public String tutor;
        public String course;
    }
}
