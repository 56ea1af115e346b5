/*
 * Models a booked-class response: data holds a BookClassInfo with an entry flag, a message, sound
 * files, a teacher, students, and a BookClass with lesson, unit, timing and meeting-room details.
 * Gson fills the fields, and SerializedName maps snake_case keys such as class_id onto camelCase
 * fields. Fields without the annotation are read from keys spelled exactly like the field.
 * BookClassInfo, User and BookClass are Serializable, so the tree can be passed as one object.
 * isAllow turns the numeric allow_getin flag into a boolean, and the CLASS_TYPE constants give the
 * values BookClass.classType is compared with, as in
 * BizLessonListEntity.Lesson.isGroupClassLesson.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.entity.SoundFile;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class BizBookClass extends BaseEntity {

    public BookClassInfo data;

    public BookClassInfo getData() {
        return data;
    }

    public void setData(BookClassInfo data) {
        this.data = data;
    }

    /**
     * Empty marker annotation with SOURCE retention: it has no members and is dropped at compile
     * time, so it adds no check at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * Payload of one booked class. Every field is public, so the getters and setters are one way
     * to reach the data but not the only one.
     */
    public static class BookClassInfo implements Serializable {

        /**
         * The only allowGetin value that isAllow treats as permission to enter; any other value,
         * including 0 when allow_getin is absent, means not allowed.
         */
        public static final int ALLOW = 1;

        /**
         * 一对一
         */
        public static final int CLASS_TYPE_1V1_CLASS = 1;
        /**
         * 小班课
         */
        public static final int CLASS_TYPE_GROUP_CLASS = 2;
        /**
         * 核心课
         */
        public static final int CLASS_TYPE_CHECK_CLASS = 3;

        /**
         * 1:表示可以进入教室
         */
        @SerializedName("allow_getin")
        public int allowGetin;
        /**
         * 教室的消息标题
         */
        @SerializedName("message")
        public String lessonMessage;


        /**
         * 课后回顾数据
         */
        public ArrayList<SoundFile> soundFiles;

        /**
         * 老师信息
         */
        public User teacher;
        /**
         * 学生信息（小班课时将多个学生信息传入此字段）
         */
        public List<User> students;

        /**
         * 课程课时信息
         */
        @SerializedName("class")
        public BookClass bookClass;

        public String getLessonMessage() {
            return lessonMessage;
        }

        public void setLessonMessage(String lessonMessage) {
            this.lessonMessage = lessonMessage;
        }

        /**
         * Compares against ALLOW only, so allowGetin 1 gives true while 0, 2 or -1 give false.
         */
        public boolean isAllow() {
            return allowGetin == ALLOW;
        }

        public User getTeacher() {
            return teacher;
        }

        public void setTeacher(User teacher) {
            this.teacher = teacher;
        }

        /**
         * Returns the held list itself, not a copy, so changes by the caller alter this object; it
         * is null when the response has no students key.
         */
        public List<User> getStudents() {
            return students;
        }

        public void setStudents(List<User> students) {
            this.students = students;
        }

        /**
         * Null when the response has no class key, so check before reading lesson or unit details.
         */
        public BookClass getBookClass() {
            return bookClass;
        }

        public void setBookClass(BookClass bookClass) {
            this.bookClass = bookClass;
        }
    }

    /**
     * Participant in a class, used for the teacher and for each entry in students. identify and id
     * have no annotation and are read from keys of the same names; likeNum and studentCombosId are
     * read from like_num and std_cmb_id.
     */
    public static class User implements Serializable {
        public String identify;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("name")
        public String name;

        /**
         * Stays 0 when the id key is absent, so 0 cannot be told apart from a missing id.
         */
        public int id;
        /**
         * 老师被点赞次数
         */
        @SerializedName("like_num")
        public int likeNum;
        /**
         * student combo identify
         */
        @SerializedName("std_cmb_id")
        public int studentCombosId;

        public String getIdentify() {
            return identify;
        }

        public void setIdentify(String identify) {
            this.identify = identify;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Lesson and scheduling details read from the JSON object under key class. That key is a Java
     * keyword and cannot be a field name, which is why the bookClass field carries
     * SerializedName("class").
     */
    public static class BookClass implements Serializable {
        /**
         * class id
         */
        @SerializedName("class_id")
        public long classId;
        /**
         * course name/课程名称
         */
        @SerializedName("lesson_name")
        public String lessonName;
        /**
         * unit name
         */
        @SerializedName("unit_name")
        public String unitName;
        /**
         * 课程Id
         */
        @SerializedName("lesson_id")
        public long lessonId;
        /**
         * unit id
         */
        @SerializedName("unit_id")
        public long unitId;
        /**
         * class type(1:1对1,2:小班课，3:评测)
         */
        @SerializedName("class_type")
        public int classType;
        /**
         * 上课时间（开课，下课时间同）
         */
        @SerializedName("begin_time")
        public long beginTime;
        /**
         * 课程的小标题
         */
        @SerializedName("title_cn")
        public String classTitleCn;
        /**
         * 课程的大标题
         */
        @SerializedName("title_en")
        public String classTitleEn;
        /**
         * course pack id
         */
        @SerializedName("course_pack_id")
        public int coursePackId;
        @SerializedName("lsn_step_id")
        public int lessonStepId;
        @SerializedName("class_status")
        public int classStatus;
        /**
         * meetroom id
         */
        @SerializedName("meetroom_id")
        public String meetroomId;
        /**
         * Read from heartbeat_duration; this class does not fix its unit, and it stays 0 when the
         * key is absent.
         */
        @SerializedName("heartbeat_duration")
        public int heartBeatDuration;
        @SerializedName("pic")
        public String bookImage;
        /**
         * memo, mid, stype, choice and canCom have no annotation, so Gson matches them only to
         * keys spelled exactly the same, including the case of canCom.
         */
        public String memo;
        @SerializedName("pdf")
        public String bookUrl;

        public int mid;
        public int stype;
        /**
         * Read from class_time, separately from beginTime (begin_time); this class does not relate
         * the two values.
         */
        @SerializedName("class_time")
        public long classTime;

        @SerializedName("knowledge_point")
        public String knowledgePoint;
        public int choice;
        public int canCom;

        public String getMeetroomId() {
            return meetroomId;
        }

        public void setMeetroomId(String meetroomId) {
            this.meetroomId = meetroomId;
        }

        public String getLessonName() {
            return lessonName;
        }

        public void setLessonName(String lessonName) {
            this.lessonName = lessonName;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public int getCanCom() {
            return canCom;
        }

        public void setCanCom(int canCom) {
            this.canCom = canCom;
        }

        public int getChoice() {
            return choice;
        }

        public void setChoice(int choice) {
            this.choice = choice;
        }

        public String getKnowledgePoint() {
            return knowledgePoint;
        }

        public void setKnowledgePoint(String knowledgePoint) {
            this.knowledgePoint = knowledgePoint;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public long getLessonId() {
            return lessonId;
        }

        public void setLessonId(long lessonId) {
            this.lessonId = lessonId;
        }

        public long getUnitId() {
            return unitId;
        }

        public void setUnitId(long unitId) {
            this.unitId = unitId;
        }

        /**
         * Compare with the BookClassInfo CLASS_TYPE constants 1, 2 and 3; a value of 0 means
         * class_type was absent.
         */
        public int getClassType() {
            return classType;
        }

        public void setClassType(int classType) {
            this.classType = classType;
        }

        public String getBookUrl() {
            return bookUrl;
        }

        public void setBookUrl(String bookUrl) {
            this.bookUrl = bookUrl;
        }

        /**
         * classId is a long here, while BizLessonListEntity.Lesson.classId and
         * BizLessonDetailEntity.LessonMts.classId are ints, so passing it to those fields needs a
         * narrowing cast.
         */
        public long getClassId() {
            return classId;
        }

        public void setClassId(long classId) {
            this.classId = classId;
        }


        public long getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public String getClassTitleCn() {
            return classTitleCn;
        }

        public void setClassTitleCn(String classTitleCn) {
            this.classTitleCn = classTitleCn;
        }

        public String getClassTitleEn() {
            return classTitleEn;
        }

        public void setClassTitleEn(String classTitleEn) {
            this.classTitleEn = classTitleEn;
        }

    }
}
