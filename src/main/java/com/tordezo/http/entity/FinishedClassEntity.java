/*
 * Holds a list of finished classes, each with a nested Teacher made of nickname, pic and tid.
 */
package com.tordezo.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FinishedClassEntity extends BaseEntity {

	public List<Data> data;

	public static class Data {
		public String id;
		public String begin_time;
		public String tname;
		public String mname;
		public String cname;
		public int course;
		public int comment;

		// 是否能评论
		public boolean canCom;
		public String pay;
		public String textbook;
		public int isAttend;
		public Teacher teacher;
		/** 课件音频文件 */
		public String voice_url;

		/**
		 * Gson reads the is_unit_test key into isTestLesson, so the field name differs from the
		 * key.
		 */
		@SerializedName("is_unit_test")
		public int isTestLesson;
	}

	public static class Teacher{
		public String nickname;
		public String pic;
		public String tid;
	}
}
