/*
 * Response entity for one lesson: data holds ids, titles, a background, a list of LessonDetail
 * steps and a list of LessonMts materials. The int constants name the step kinds that
 * LessonDetail.type takes from key step_type. StepType is a marker kept only in source. LessonMts
 * turns its numeric status fields into booleans: isFinished accepts lesson statuses 3 and 4, and
 * isStepFinished accepts only status 3.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;
import com.tordezo.teach.utils.ToStringHelper;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class BizLessonDetailEntity extends BaseEntity {

    /**
     * The values skip 7 and list EXERCISE (9) before EXTEND_VIDEO (8), so match on the constant
     * and never on order or position.
     */
    public static final int FILM = 1;
    public static final int KEY_WORDS = 2;
    public static final int LISTEN = 3;
    public static final int ROLE_PLAY = 4;
    public static final int VIDEO_CLASS = 5;
    public static final int DUB_SHOW = 6;
    public static final int EXERCISE = 9;
    public static final int EXTEND_VIDEO = 8;
    public static final int FILM_TIPS = 10;

    /**
     * Marker annotation with SOURCE retention and no members, so nothing of it remains at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StepType {
    }

    public LessonDetailData data;

    public static class LessonDetailData implements Serializable {
        public int id;
        public String background;
        public ArrayList<LessonDetail> list;

        public int lesson;
        /**
         * The field name matches key std_cmb_id directly; BizBookClass.User reads the same key
         * into studentCombosId.
         */
        public int std_cmb_id;
        // lesson type
        @SerializedName("class_type")
        public int type;
        /**
         * lesson and unit ids are ints here, while BizBookClass.BookClass holds lessonId and
         * unitId as longs.
         */
        public int unit;
        @SerializedName("course_pack_id")
        public int coursePackId;
        @SerializedName("title_en")
        public String titleEn;
        @SerializedName("title_cn")
        public String titleCn;

        public int mid;

        public int stype;

        public String name;

        @SerializedName("mts")
        public ArrayList<LessonMts> materialsList;

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public ArrayList<LessonDetail> getList() {
            return list;
        }

        public void setList(ArrayList<LessonDetail> list) {
            this.list = list;
        }

        /**
         * Prints only id, background and list, so titles, type, materialsList and the other ids
         * never appear in the output.
         */
        @Override
        public String toString() {
            return "LessonDetailData{" +
                    "id=" + id +
                    ", background='" + background + '\'' +
                    ", list=" + ToStringHelper.listToString(list) +
                    '}';

        }
    }

    /**
     * One material entry of the lesson, carrying its own class id, mid, title and stype plus two
     * separate status fields read from lsn_status and status.
     */
    public static class LessonMts implements Serializable{
        /**
         * class id
         */
        @SerializedName("class_id")
        public int classId;
        // 作业及考试相关的素材
        public int mid;
        // mid title
        @SerializedName("title")
        public String title;
        // stype
        public int stype;
        @SerializedName("lsn_step_id")
        public int lsnStepId;
        @SerializedName("lsn_status")
        public int lessonStatus;
        @SerializedName("status")
        public int status;
        /**
         * These are the lessonStatus values isFinished counts as done; 3 is also the value
         * isStepFinished checks, but against the status field.
         */
        public static final int LESSON_STATUS_DONE = 3;
        public static final int LESSON_STATUS_ABSENT = 4;

        /**
         * 是否已经完成或回填
         *
         * @return isFinish
         */
        public boolean isFinished() {
            // For example, lessonStatus 3 or 4 gives true, while 1 or the absent default 0 gives
            // false.
            return lessonStatus == LESSON_STATUS_ABSENT || lessonStatus == LESSON_STATUS_DONE;
        }

        /**
         * 该环节是否已经完成
         *
         * @return isStepFinished
         */
        public boolean isStepFinished() {
            // Reads status (key status), not lessonStatus, so an entry can give isFinished true
            // and isStepFinished false, for example lessonStatus 4 with status 0.
            return status == 3;
        }

    }

    /**
     * One step of the lesson. type comes from step_type and takes the step constants above; lesson
     * status, step status and class id stay raw ints.
     */
    public static class LessonDetail implements Serializable {
        @SerializedName("step_type")
        public int type;

        public int lsn_step_id;

        @SerializedName("lsn_status")
        public int lessonStatus;

        // step
        @SerializedName("step_status")
        public int status;
        // class id
        @SerializedName("class_id")
        public int classId;

        @SerializedName("cname")
        public String titleCn;

        @SerializedName("ename")
        public String titleEn;

        @SerializedName("image")
        public String iconUrl;

        /**
         * Prints only type and status, leaving out the ids, titles and icon address.
         */
        @Override
        public String toString() {
            return "LessonDetail{" +
                    "type=" + type +
                    ", status=" + status +
                    '}';
        }

    }

}
