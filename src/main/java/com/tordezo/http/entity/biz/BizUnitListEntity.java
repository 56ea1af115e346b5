/*
 * Maps a course's unit list: data is one Data object holding the course name, pay and match flags,
 * current unit and lesson, and, under the content key, a list of UnitEntity entries, each carrying
 * its own BizLessonListEntity.Lesson list. Data reports no children and returns false from
 * isInitiallyExpanded. Each UnitEntity hands out its lesson list as children and takes its
 * expansion from a settable flag. Both classes define value equality with matching hash codes over
 * chosen fields, and setVaules copies exactly UnitEntity's compared fields from another unit.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;
import com.b.a.b.a;
import com.b.a.b.b;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BizUnitListEntity extends BaseEntity {
    public Data data;

    public static final int TYPE_UNIT = 0;

    /**
     * Course-level record whose flags and counters arrive as ints, unlike the string counts in
     * BizPackListEntity.BizPack.
     */
    public static class Data implements a, Serializable {
        /**
         * The isPay value that isPaid treats as paid; any other value, including 0, counts as
         * unpaid.
         */
        public static final int HAS_PAID = 1;
        public String name;
        public String description;
        public String background;

        @SerializedName("cur_unit")
        public int curUnit;

        @SerializedName("cur_lesson")
        public int curLesson;

        @SerializedName("is_pay")
        public int isPay;

        @SerializedName("price")
        public int price;

        /**
         * is_time_match, comb_begin_time and is_level_match have no annotation, so Gson matches
         * them by their snake_case field names.
         */
        public int is_time_match;

        public long comb_begin_time;

        public int is_level_match;

        @SerializedName("unit_count")
        public int unitCount;

        @SerializedName("lesson_count")
        public int lessonCount;

        public String level;

        public int id;

        @SerializedName("free_try")
        public int freeTry;

        @SerializedName("std_cmb_id")
        public int studentCombosId;

        public String report_url;

        /**
         * Starts as an empty list, so a response without a content key leaves list empty rather
         * than null.
         */
        @SerializedName("content")
        public ArrayList<UnitEntity> list = new ArrayList<>();

        /**
         * Always null: Data exposes no children here, even though list holds the units.
         */
        @Override
        public List<?> getChildItemList() {
            return null;
        }

        @Override
        public boolean isInitiallyExpanded() {
            return false;
        }

        /**
         * isPay 1 gives true; 0 or 2 give false.
         */
        public boolean isPaid() {
            return isPay == HAS_PAID;
        }

        /**
         * Compares the two match flags, comb_begin_time, the counts, the current unit and lesson,
         * isPay and four strings; id, price, freeTry, studentCombosId, report_url and list are
         * ignored, so courses with different units can compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Data data = (Data) o;

            if (isPay != data.isPay) return false;
            if (is_time_match != data.is_time_match) return false;
            if (comb_begin_time != data.comb_begin_time) return false;
            if (is_level_match != data.is_level_match) return false;
            if (unitCount != data.unitCount) return false;
            if (lessonCount != data.lessonCount) return false;
            if (curUnit != data.curUnit) return false;
            if (curLesson != data.curLesson) return false;
            if (isPay != data.isPay) return false;
            if (name != null ? !name.equals(data.name) : data.name != null) return false;
            if (description != null ? !description.equals(data.description) : data.description != null)
                return false;
            if (background != null ? !background.equals(data.background) : data.background != null)
                return false;
            return level != null ? level.equals(data.level) : data.level == null;

        }

        /**
         * Hashes exactly the fields equals compares, seeded from name, so equal Data objects share
         * a hash.
         */
        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (description != null ? description.hashCode() : 0);
            result = 31 * result + (background != null ? background.hashCode() : 0);
            result = 31 * result + (level != null ? level.hashCode() : 0);
            result = 31 * result + is_time_match;
            // The same long-to-int fold as Long.hashCode: the high and low 32 bits are xored
            // before the cast.
            result = 31 * result + (int) (comb_begin_time ^ (comb_begin_time >>> 32));
            result = 31 * result + is_level_match;
            result = 31 * result + unitCount;
            result = 31 * result + lessonCount;
            result = 31 * result + curUnit;
            result = 31 * result + curLesson;
            result = 31 * result + isPay;
            return result;
        }

    }


    /**
     * One unit row; its lessonList, read from the list key, is what getChildItemList returns.
     */
    public static class UnitEntity implements b, Serializable {


        public int position;

        public int currentUnitPosition;

        @SerializedName("lsn_step_id")
        public int lessonStepId;

        @SerializedName("std_cmb_id")
        public int studentCombosId;

        @SerializedName("course_pack_id")
        public int coursePackId;

        /**
         * Stays -1 when the sort key is missing, because Gson builds UnitEntity through its
         * no-argument constructor and so keeps this initializer.
         */
        @SerializedName("sort")
        public int index = -1;

        public int id;

        public int mid;

        public int status;

        @SerializedName("lesson_id")
        public int lessonId;

        @SerializedName("class_type")
        public int type;

        @SerializedName("class_id")
        public int classId;

        @SerializedName("is_learn")
        public int isLearn;

        /**
         * 是否学习
         */
        public boolean isLearn() {
            // Only is_learn 1 counts as learned; 0, 2 or any other value gives false.
            return isLearn == 1;
        }

        /**
         * 是否预约/体验过
         */
        public boolean isBookd() {
            // True only for a positive classId: 12 gives true, while 0 and -1 give false.
            return classId > 0 && classId != -1;
        }

        public int stype;

        @SerializedName("count")
        public int lessonCnt;

        @SerializedName("cur_lesson")
        public int currentLesson;

        /**
         * Backs isInitiallyExpanded(); with no annotation, Gson fills it from an
         * isInitiallyExpanded key if one is sent, and otherwise it stays false until
         * setIsInitiallyExpanded or setVaules changes it.
         */
        public boolean isInitiallyExpanded;

        public String name;

        public String title_cn;

        public String title_en;

        @SuppressWarnings("SpellCheckingInspection")
        @SerializedName("lsn_status")
        public int lessonStatus;

        /**
         * Null when the list key is absent; getLessonList and getChildItemList return this same
         * reference.
         */
        @SerializedName("list")
        public List<BizLessonListEntity.Lesson> lessonList;

        @SerializedName("image")
        public String imageUrl;

        public String background;

        public String description;

        /**
         * Explicit no-argument constructor; Gson uses it, which is what keeps the index
         * initializer of -1.
         */
        public UnitEntity() {

        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public int getIsLearn() {
            return isLearn;
        }

        public void setIsLearn(int isLearn) {
            this.isLearn = isLearn;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getLessonId() {
            return lessonId;
        }

        public void setLessonId(int lessonId) {
            this.lessonId = lessonId;
        }

        @SuppressWarnings("SimplifiableIfStatement")
        public boolean isCertificateTestUnit() {
            // True only when class_type is 3; types 0, 1 or 2 give false.
            return type == 3;
        }


        @Override
        public List<?> getChildItemList() {
            return lessonList;
        }

        public List<BizLessonListEntity.Lesson> getLessonList() {
            return lessonList;
        }

        public void setLessonList(List<BizLessonListEntity.Lesson> lessonList) {
            this.lessonList = lessonList;
        }

        public void setIsInitiallyExpanded(boolean isInitiallyExpanded) {
            this.isInitiallyExpanded = isInitiallyExpanded;
        }

        @Override
        public boolean isInitiallyExpanded() {
            return isInitiallyExpanded;
        }

        /**
         * Copies exactly the seventeen fields equals compares, so afterwards this.equals(tempItem)
         * holds; lessonStepId, studentCombosId, coursePackId, mid, stype, lessonStatus, lessonList
         * and background keep their old values, and null changes nothing.
         */
        public void setVaules(UnitEntity tempItem) {
            if (tempItem != null) {
                this.position = tempItem.position;
                this.currentUnitPosition = tempItem.currentUnitPosition;
                this.index = tempItem.index;
                this.id = tempItem.id;
                this.status = tempItem.status;
                this.lessonId = tempItem.lessonId;
                this.type = tempItem.type;
                this.classId = tempItem.classId;
                this.isLearn = tempItem.isLearn;
                this.lessonCnt = tempItem.lessonCnt;
                this.currentLesson = tempItem.currentLesson;
                this.isInitiallyExpanded = tempItem.isInitiallyExpanded;
                this.name = tempItem.name;
                this.title_cn = tempItem.title_cn;
                this.title_en = tempItem.title_en;
                this.imageUrl = tempItem.imageUrl;
                this.description = tempItem.description;

            }
        }

        /**
         * Seventeen fields take part, including position, currentUnitPosition and
         * isInitiallyExpanded, so calling setIsInitiallyExpanded changes equality; lessonList and
         * the other fields setVaules skips are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            UnitEntity that = (UnitEntity) o;

            if (position != that.position) return false;
            if (currentUnitPosition != that.currentUnitPosition) return false;
            if (index != that.index) return false;
            if (id != that.id) return false;
            if (status != that.status) return false;
            if (lessonId != that.lessonId) return false;
            if (type != that.type) return false;
            if (classId != that.classId) return false;
            if (isLearn != that.isLearn) return false;
            if (lessonCnt != that.lessonCnt) return false;
            if (currentLesson != that.currentLesson) return false;
            if (isInitiallyExpanded != that.isInitiallyExpanded) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (title_en != null ? !title_en.equals(that.title_en) : that.title_en != null)
                return false;
            if (title_cn != null ? !title_cn.equals(that.title_cn) : that.title_cn != null)
                return false;
            if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
                return false;
            return description != null ? description.equals(that.description) : that.description == null;

        }

        /**
         * Hashes the same seventeen fields as equals, in a different order, which still keeps
         * equal units on equal hashes.
         */
        @Override
        public int hashCode() {
            int result = position;
            result = 31 * result + currentUnitPosition;
            result = 31 * result + index;
            result = 31 * result + id;
            result = 31 * result + status;
            result = 31 * result + lessonId;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (title_en != null ? title_en.hashCode() : 0);
            result = 31 * result + (title_cn != null ? title_cn.hashCode() : 0);
            result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
            result = 31 * result + (description != null ? description.hashCode() : 0);
            result = 31 * result + type;
            result = 31 * result + classId;
            result = 31 * result + isLearn;
            result = 31 * result + lessonCnt;
            result = 31 * result + currentLesson;
            result = 31 * result + (isInitiallyExpanded ? 1 : 0);
            return result;
        }

    }
}
