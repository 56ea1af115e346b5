/*
 * Holds a single CourseDetail with teacher, course and student data; unlike BookedClass,
 * CourseDetail is not Serializable.
 */
package com.tordezo.http.entity;

import com.tordezo.tool.entity.MemberInfo;
import com.tordezo.tool.entity.SoundFile;

import java.util.ArrayList;

public class CourseDetailsDataEntity extends BaseEntity {
	public CourseDetail data;

	public static class CourseDetail {
		/** 课程id */
		public String id;
		public String cid;
		/** 老师id */
		public String tid;
		/** 老师昵称 */
		public String nickname;
		/** 老师头像 */
		public String pic;
		/** 开始时间 */
		public String begin_time;
		/** 老师QQ */
		public String qq;
		/** 老师skype */
		public String skype;
		/** 课程简介 */
		public String cname;
		/** 老师简介 */
		public String tname;
		/** 课程id */
		public String mid;
		/** 课程名 */
		public String mname;
		/** 课件url */
		public String pdf;
		public String isPhone;
		/** 老师评论数 */
		public String comment;
		public String free_try;
		/** 课程成功支付酷币数量 */
		public String pay;
		/** 课程成功获赠数量 */
		public String use_free;
		/** 录播视频 */
		public String videoName;
		/** 课程难度和课程分类混合，需要拆解 */
		public String stype_img;
		/** 预读PDF状态 */
		public String preview_status;
		/** 课程绑定工具ID */
		public String use_tool;
		/** 课程绑定同学们信息 */
		public ArrayList<MemberInfo> studentsInfo;
		/**
		 * hasTextbook is the only boolean in CourseDetail.
		 */
		public boolean hasTextbook;
		/** 课程等级 */
		public String levelId;
		//课件音频文件
		public ArrayList<SoundFile> soundFiles;
		//课件音频文件
		public String voice_url;
		/**
		 * is_unit_test and choice are ints, unlike String flags such as free_try and isPhone;
		 * voice_url keeps its key name with no SerializedName mapping.
		 */
		public int is_unit_test;
		public int choice;
	}
}
