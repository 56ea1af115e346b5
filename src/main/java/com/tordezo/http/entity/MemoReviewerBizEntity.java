/*
 * Holds the details of one class for the review screen: schedule, lesson titles, teacher,
 * materials, attendance, and how far the teacher's review has progressed. Gson maps the snake_case
 * keys onto camelCase fields through @SerializedName, so a Java field can be renamed freely, but
 * changing an annotation value breaks the mapping. Teacher is nested inside Data and renames name,
 * avatar and id to nickname, tpic and tid.
 */
package com.tordezo.http.entity;

import com.google.gson.annotations.SerializedName;

public class MemoReviewerBizEntity extends BaseEntity {

    public Data data;

    public static class Data {
        /**
         * The JSON key class_id lands in a field named id, not classId.
         */
        @SerializedName("class_id")
        public int id; //上课ID
        @SerializedName("course_pack_id")
        public int coursePackId; //套课ID
        @SerializedName("begin_time")
        public String beginTime; //上课时间
        @SerializedName("mid")
        public int mid;
        /**
         * Has no annotation, so the JSON key must be exactly stype.
         */
        public int stype; //stype 3表示培训专用
        @SerializedName("unit_name")
        public String unit; //unit名字
        @SerializedName("lesson_name")
        public String lesson;//课文名字
        @SerializedName("title_en")
        public String titleEn;//课文英语标题
        @SerializedName("title_cn")
        public String titleCn;//课文中文标题
        @SerializedName("class_status")
        public int status; //上课状态
        @SerializedName("class_type")
        public int classType; //课程类型
        @SerializedName("std_cmb_id")
        public int combosId;
        public String memo; //老师备注
        public Teacher teacher;
        public String pic; //课程图片
        public String pdf;
        @SerializedName("meetroom_id")
        public String meetRoomId;//房间id
        @SerializedName("knowledge_point")
        public String knowledgePoint;//知识点讲解
        /**
         * 补课牌数量
         */
        @SerializedName("makeup_cards")
        public int makeupCards;
        /**
         * 当前点评点击到那一步了
         * 1：刚点击点评
         * 2：点击了语音点评按钮
         * 3：点击了语音点评
         * 4：选择了亮点选项
         * 5：亮点选项选择完成
         * 6：点击提交按钮
         */
        @SerializedName("lsn_step_id")
        public int lessonStepId;
        /**
         * No annotation, so this binds to the key isAttend as written.
         */
        public int isAttend;//0 未出席 1出席 3缺考 4迟到
        public int choice; // 奖励爱心随机的选项
        @SerializedName("canMakeup")
        public int canMakeUp; // 是否可以补课
        /**
         * Primitive boolean, so an absent key reads as false.
         */
        public boolean canCom; // 是否可以点评
    }

    public static class Teacher {
        public String identify;

        @SerializedName("name")
        public String nickname;
        @SerializedName("avatar")
        public String tpic;
        @SerializedName("id")
        public String tid;
    }
}
