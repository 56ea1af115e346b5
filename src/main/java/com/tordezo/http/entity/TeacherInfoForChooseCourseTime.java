/*
 * A plain Serializable bundle of teacher display fields for picking a course time; the marks list
 * starts empty, so it is non-null on construction.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TeacherInfoForChooseCourseTime implements Serializable {

    public String teacherPic;
    public String teacherSmile;
    public String teacherStar;
    public String teacherType;//1网络不稳定教师，2正常，3外教，4新手
    public String teacherIsFav; //是否收藏
    public ArrayList<String> teacherMarks = new ArrayList<>(); //教师标签
}
