/*
 * Maps a course-pack list response: data holds BizPack entries, each carrying its schedule,
 * progress and pay flags plus, under the content key, a list of BizPackItem entries with step
 * counts. BizPack hands those items out through getChildItemList. Both nested classes define value
 * equality over a fixed set of fields and hash those same fields, so equal objects share a hash.
 * setValue copies at least those fields from another instance, so a copy compares equal to its
 * source.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;
import com.b.a.b.b;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BizPackListEntity extends BaseEntity {

    public ArrayList<BizPack> data;

    public static class BizPack implements b {

        public int id;

        @SerializedName("comb_begin_time")
        public long beginTime;

        @SerializedName("left_days")
        public int leftDays;

        public int percent;

        @SerializedName("is_level_match")
        public int isLevelMatch;

        @SerializedName("is_time_match")
        public int isTimeMatch;

        @SerializedName("is_lsn_active")
        public int isActive;

        @SerializedName("is_pay")
        public int isPay;

        /**
         * Read as a String, unlike the int unit_count in BizUnitListEntity.Data, so numeric
         * comparisons must parse it first.
         */
        @SerializedName("unit_count")
        public String unitCount;

        @SerializedName("lesson_count")
        public String lessonCount;

        /**
         * Despite the name, this holds the string under the level key, not a count.
         */
        @SerializedName("level")
        public String levelCount;

        @SerializedName("background")
        public String imageUrl;

        @SerializedName("description")
        public String desc;

        /**
         * The content key fills items; it stays null when that key is missing, and
         * getChildItemList passes that null on.
         */
        @SerializedName("content")
        public ArrayList<BizPackItem> items;

        /**
         * tch_from, packCount, name and index carry no annotation, so Gson matches them by field
         * name; of these, only name takes part in equals, hashCode and setValue.
         */
        public String tch_from;

        public int packCount;

        public String name;

        public int index;

        /**
         * Returns the items reference itself, so callers that change the returned list change this
         * pack's items.
         */
        @Override
        public List<BizPackItem> getChildItemList() {
            return items;
        }

        @Override
        public boolean isInitiallyExpanded() {
            // Returns true for every pack, regardless of its fields.
            return true;
        }

        /**
         * Value equality over fourteen fields: id, beginTime, leftDays, percent, the four int
         * flags and six strings; items, tch_from, packCount and index are ignored, so packs with
         * different item lists can compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass() rather than instanceof means a subclass instance never equals a BizPack.
            if (o == null || getClass() != o.getClass()) return false;

            BizPack bizPack = (BizPack) o;

            if (id != bizPack.id) return false;
            if (beginTime != bizPack.beginTime) return false;
            if (leftDays != bizPack.leftDays) return false;
            if (percent != bizPack.percent) return false;
            if (isLevelMatch != bizPack.isLevelMatch) return false;
            if (isTimeMatch != bizPack.isTimeMatch) return false;
            if (isActive != bizPack.isActive) return false;
            if (isPay != bizPack.isPay) return false;
            if (levelCount != null ? !levelCount.equals(bizPack.levelCount) : bizPack.levelCount != null)
                return false;
            if (unitCount != null ? !unitCount.equals(bizPack.unitCount) : bizPack.unitCount != null)
                return false;
            if (lessonCount != null ? !lessonCount.equals(bizPack.lessonCount) : bizPack.lessonCount != null)
                return false;
            if (imageUrl != null ? !imageUrl.equals(bizPack.imageUrl) : bizPack.imageUrl != null)
                return false;
            if (name != null ? !name.equals(bizPack.name) : bizPack.name != null) return false;
            return desc != null ? desc.equals(bizPack.desc) : bizPack.desc == null;

        }

        /**
         * Hashes the same fourteen fields that equals compares, keeping equal packs on equal
         * hashes; adding a field to one method without the other breaks that.
         */
        @Override
        public int hashCode() {
            int result = id;
            result = 31 * result + (levelCount != null ? levelCount.hashCode() : 0);
            result = 31 * result + (unitCount != null ? unitCount.hashCode() : 0);
            result = 31 * result + (lessonCount != null ? lessonCount.hashCode() : 0);
            result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (desc != null ? desc.hashCode() : 0);
            // Folds the long into an int: beginTime 4294967296 has high word 1 and low word 0, the
            // xor gives 4294967297, and the int cast keeps 1.
            result = 31 * result + (int) (beginTime ^ (beginTime >>> 32));
            result = 31 * result + leftDays;
            result = 31 * result + percent;
            result = 31 * result + isActive;
            result = 31 * result + isLevelMatch;
            result = 31 * result + isTimeMatch;
            result = 31 * result + isPay;
            return result;
        }

        /**
         * Copies exactly the fourteen fields equals uses, so afterwards this.equals(tempItem) is
         * true; items, tch_from, packCount and index keep their old values, and a null argument
         * changes nothing.
         */
        public void setValue(BizPack tempItem) {
            if (tempItem != null) {
                this.id = tempItem.id;
                this.levelCount = tempItem.levelCount;
                this.unitCount = tempItem.unitCount;
                this.lessonCount = tempItem.lessonCount;
                this.isActive = tempItem.isActive;
                this.imageUrl = tempItem.imageUrl;
                this.name = tempItem.name;
                this.desc = tempItem.desc;
                this.beginTime = tempItem.beginTime;
                this.leftDays = tempItem.leftDays;
                this.percent = tempItem.percent;
                this.isLevelMatch = tempItem.isLevelMatch;
                this.isTimeMatch = tempItem.isTimeMatch;
                this.isPay = tempItem.isPay;
            }
        }


    }

    public static class BizPackItem {

        public int id;

        /**
         * 课程包id
         */
        @SerializedName("course_pack_id")
        public int coursePackId;

        /**
         * 课程包标题，中文
         */
        @SerializedName("title_cn")
        public String titleCn;

        /**
         * 课程包标题，英文
         */
        @SerializedName("title_en")
        public String titleEn;

        /**
         * 总共课时
         */
        @SerializedName("steps")
        public int stepCount;

        /**
         * 当前第几节课
         */
        @SerializedName("steped")
        public int currenStep;

        /**
         * 已完成几节课
         */
        @SerializedName("steps_finished")
        public int stepsFinished;

        /**
         * Compares id, coursePackId and the three step counts; titleCn and titleEn are ignored, so
         * entries differing only in titles are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BizPackItem that = (BizPackItem) o;

            if (id != that.id) return false;
            if (coursePackId != that.coursePackId) return false;
            if (stepCount != that.stepCount) return false;
            if (stepsFinished != that.stepsFinished) return false;
            return currenStep == that.currenStep;

        }

        /**
         * Uses the same five fields as equals: for id 1, coursePackId 2 and zero steps, the result
         * runs 1, 33, 1023, 31713, 983103.
         */
        @Override
        public int hashCode() {
            int result = id;
            result = 31 * result + coursePackId;
            result = 31 * result + stepCount;
            result = 31 * result + currenStep;
            result = 31 * result + stepsFinished;
            return result;
        }

        /**
         * Copies all seven fields, titles included, so the copy equals its source; a null argument
         * is ignored.
         */
        public void setValue(BizPackItem tempItem) {
            if (tempItem != null) {
                this.id = tempItem.id;
                this.coursePackId = tempItem.coursePackId;
                this.titleCn = tempItem.titleCn;
                this.titleEn = tempItem.titleEn;
                this.stepCount = tempItem.stepCount;
                this.currenStep = tempItem.currenStep;
                this.stepsFinished = tempItem.stepsFinished;
            }
        }
    }

}
