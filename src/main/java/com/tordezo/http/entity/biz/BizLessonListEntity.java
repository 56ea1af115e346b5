/*
 * Response entity for a unit's lesson list: data carries the learnt flag, background, description,
 * class id and the Lesson list. Data and Lesson both derive booked and learnt flags from raw ints,
 * but from different fields: Data.isLearn reads is_learn, while Lesson.isLearn reads lsn_status.
 * Lesson defines value equality and a matching hash over the same seventeen fields. setValues
 * copies those fields, except id, from another Lesson, so an existing object can be updated in
 * place.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BizLessonListEntity extends BaseEntity {
    // 该课程已锁住
    public static final int LESSON_STATUS_LOCK = -1;
    // 该课程已解锁
    public static final int LESSON_STATUS_UNLOCK = 1;
    // 课程类型（普通课程）
    public static final int LESSON_TYPE_NORMAL = 0;
    // 课程类型（讨论小班课）
    public static final int LESSON_TYPE_DISCUSSION_CLASS = 2;
    public Data data;

    public static class Data implements Serializable {
        public static final int HAD_LEARN = 1;
        /**
         * HAVA_NOT_LEARN and HAVE_NOT_BOOK share the value -1 but apply to different fields,
         * is_learn and class_id.
         */
        public static final int HAVA_NOT_LEARN = -1;
        public static final int HAVE_NOT_BOOK = -1;
        @SerializedName("is_learn")
        public int isLearn;
        @SerializedName("background")
        public String unitBackGroundImageUrl;
        @SerializedName("description")
        public String unitDescription;
        // class id
        @SerializedName("class_id")
        public int classId;

        /**
         * Starts as an empty list, so when the list key is absent callers get no items rather than
         * null.
         */
        @SerializedName("list")
        public ArrayList<Lesson> list = new ArrayList<Lesson>();

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        /**
         * True only for a positive classId: 0 (key absent) and -1 both fail the first test, while
         * for example 57 gives true.
         */
        public boolean isBooked() {
            return classId > 0 && classId != HAVE_NOT_BOOK;
        }

        /**
         * True only when is_learn is 1; -1 and the absent default 0 both give false.
         */
        public boolean isLearn() {
            return isLearn == HAD_LEARN;
        }
    }

    /**
     * One lesson in the unit list, with booking, progress, lock, type and display fields.
     * isCurrentLesson has no matching key and keeps view state.
     */
    public static class Lesson implements Serializable {
        public static final int HAD_LEARN = 1;
        public static final int HAVE_NOT_BOOK = -1;
        public static final int TYPE_GOURP_CLASS_LESSON = 2;
        public static final int TYPE_NORMOL_LESSON = 1;
        // 学生课程Id 区别所有课程的classId字段（判断是否预约的关键字段）
        @SerializedName("class_id")
        public int classId;
        // 当前进行到那节课的（第几节课）
        @SerializedName("cur_lesson")
        public int currentLesson;
        // 该课程的背景图片
        public String background;
        // lesson数量(该课程有多少节小课)
        public int count;
        // 课程描述
        public String description;
        // 课程id
        public int id;
        // 课程icon图片
        @SerializedName("image")
        public String imageUrl;
        // 该课程是否已经完成
        @SerializedName("is_learn")
        public int isLearn;
        // 每节课程的名字
        public String name;
        public int percent;
        // 某些课程下面存在小课
        public String lesson;
        // 排序用
        public int sort;
        // 该课程的界面状态
        public int status;
        @SerializedName("unit_sort")
        public int unitSort;
        // 课程所属unit
        public String unit;
        @SerializedName("lsn_type")
        public int lsnType;
        @SerializedName("class_type")
        public int type;
        // 当前用户课程中课程的状态
        @SerializedName("lsn_status")
        public int lessonStatus;
        // 是否是当前unit（用作unit页面rv初始滑动item使用的字段）
        public boolean isCurrentLesson;

        public int mid;
        public int stype;
        public String title_cn;
        public String title_en;
        @SerializedName("course_pack_id")
        public int coursePackId;
        @SerializedName("lsn_step_id")
        public int lessonStepId;

        // 试听传值demo
        public boolean freeTry;

        // 课程预约状态
        public boolean isBooked() {
            // A positive classId means booked; for example, 0 when class_id is absent, or -1,
            // gives false.
            return classId > 0 && classId != -1;
        }

        // 课程是否已经学习过
        public boolean isLearn() {
            // Reads lessonStatus (lsn_status), not the is_learn value in isLearn, and counts 3 and
            // 4 as learnt, the same values LessonMts.isFinished uses; for example, 2 gives false.
            return lessonStatus == 3 || lessonStatus == 4;
        }

        // 课程是否已经锁住
        public boolean isLock() {
            // Compares status with -1, the value of LESSON_STATUS_LOCK; 1 or the absent default 0
            // leaves the lesson unlocked.
            return status == -1;
        }

        /**
         * type comes from key class_type, so 2 (CLASS_TYPE_GROUP_CLASS, also the value of
         * TYPE_GOURP_CLASS_LESSON) marks a group-class lesson.
         */
        public boolean isGroupClassLesson() {
            return BizBookClass.BookClassInfo.CLASS_TYPE_GROUP_CLASS == type;
        }

        /**
         * Value equality over id, name, both titles, image, description, background, unit, lesson,
         * sort, percent, class id, isLearn, isCurrentLesson, type and both statuses. count,
         * currentLesson, mid, stype, freeTry, lessonStepId, lsnType and unitSort are ignored, so
         * two lessons that differ only in those fields compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requires the exact same class, so a subclass instance never equals a plain Lesson.
            if (o == null || getClass() != o.getClass()) return false;

            Lesson lesson1 = (Lesson) o;

            if (id != lesson1.id) return false;
            if (percent != lesson1.percent) return false;
            if (sort != lesson1.sort) return false;
            if (classId != lesson1.classId) return false;
            if (isLearn != lesson1.isLearn) return false;
            if (isCurrentLesson != lesson1.isCurrentLesson) return false;
            if (type != lesson1.type) return false;
            if (status != lesson1.status) return false;
            if (lessonStatus != lesson1.lessonStatus) return false;
            // Strings compare null-safely: two nulls are equal, but one null against a value is
            // not.
            if (name != null ? !name.equals(lesson1.name) : lesson1.name != null) return false;
            if (title_en != null ? !title_en.equals(lesson1.title_en) : lesson1.title_en != null)
                return false;
            if (title_cn != null ? !title_cn.equals(lesson1.title_cn) : lesson1.title_cn != null)
                return false;
            if (imageUrl != null ? !imageUrl.equals(lesson1.imageUrl) : lesson1.imageUrl != null)
                return false;
            if (description != null ? !description.equals(lesson1.description) : lesson1.description != null)
                return false;
            if (background != null ? !background.equals(lesson1.background) : lesson1.background != null)
                return false;
            if (unit != null ? !unit.equals(lesson1.unit) : lesson1.unit != null) return false;
            return lesson != null ? lesson.equals(lesson1.lesson) : lesson1.lesson == null;

        }

        /**
         * Folds the same seventeen fields that equals compares, each as 31 * result + part, with
         * null strings adding 0 and the boolean adding 1 or 0, so equal lessons always hash alike.
         * For example, id 5 with every other field zero or null gives 5 * 31^16, wrapped by int
         * overflow.
         */
        @Override
        public int hashCode() {
            int result = id;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (title_en != null ? title_en.hashCode() : 0);
            result = 31 * result + (title_cn != null ? title_cn.hashCode() : 0);
            result = 31 * result + percent;
            result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
            result = 31 * result + (description != null ? description.hashCode() : 0);
            result = 31 * result + (background != null ? background.hashCode() : 0);
            result = 31 * result + (unit != null ? unit.hashCode() : 0);
            result = 31 * result + (lesson != null ? lesson.hashCode() : 0);
            result = 31 * result + sort;
            result = 31 * result + classId;
            result = 31 * result + isLearn;
            result = 31 * result + (isCurrentLesson ? 1 : 0);
            result = 31 * result + type;
            result = 31 * result + status;
            result = 31 * result + lessonStatus;
            return result;
        }

        /**
         * Copies every field that equals compares except id, so afterwards this equals the
         * argument only if the ids already matched; a null argument changes nothing. Fields
         * outside equality, such as count, freeTry or lessonStepId, are not copied.
         */
        public void setValues(Lesson lesson) {
            if (lesson != null) {
                this.name = lesson.name;
                this.title_cn = lesson.title_cn;
                this.title_en = lesson.title_en;
                this.percent = lesson.percent;
                this.imageUrl = lesson.imageUrl;
                this.description = lesson.description;
                this.background = lesson.background;
                this.unit = lesson.unit;
                // The parameter shares its name with the lesson field, so lesson.lesson is the
                // other object's String field, assigned to this.lesson.
                this.lesson = lesson.lesson;
                this.sort = lesson.sort;
                this.classId = lesson.classId;
                this.isLearn = lesson.isLearn;
                this.isCurrentLesson = lesson.isCurrentLesson;
                this.lessonStatus = lesson.lessonStatus;
                this.type = lesson.type;
                this.status = lesson.status;
            }
        }
    }

}
