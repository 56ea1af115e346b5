/*
 * Response entity for a bookable schedule: data holds titles, lesson and unit names, image and pdf
 * addresses, and a list of days with their slots. The accessors read through data and return null
 * when data is null, so callers need not check data first. The values they return can still be
 * null.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BizClassScheduleList extends BaseEntity {

    public TimeResultList data;

    /**
     * Field names title_cn and title_en match the JSON keys directly, so they need no
     * SerializedName; e.g. with data null this returns null instead of throwing.
     */
    public String getTitle_cn() {
        return data == null ? null : data.title_cn;
    }
    public String getTitle_en() {
        return data == null ? null : data.title_en;
    }

    /**
     * Returns the list held in data, not a copy, and returns null both when data is null and when
     * the times key is absent.
     */
    public List<BizClassScheduleInDay> getClassScheduleList() {
        return data == null ? null : data.classScheduleList;
    }

    /**
     * mid and stype are strings here, while BizBookClass.BookClass and BizLessonListEntity.Lesson
     * hold them as ints.
     */
    public static class TimeResultList {
        public String mid;
        public String title_cn;
        public String title_en;
        public String stype;
        // 到时候可以预约的时间列表
        @SerializedName("times")
        public List<BizClassScheduleInDay> classScheduleList;
        // 课程名称
        @SerializedName("lesson_name")
        public String lessonName;
        // unit name
        @SerializedName("unit_name")
        public String unitName;
        // 教材图片url
        @SerializedName("pic")
        public String imageUrl;
        @SerializedName("pdf")
        public String pdfUrl;
    }


}
