/*
 * Holds a list of favourite teacher entries; marks is a list of Strings and every other field is a
 * String.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;
import java.util.List;

public class FavTeacherEntity extends BaseEntity {
	public List<Teacher> data;

	public static class Teacher {
		public String nickname;
		public String tid;
		public String pic;
		/** 好评率 */
		public String good_cmt_rate;
		/** 学生收藏 */
		public String studentFaves;
		public ArrayList<String> marks;
		public String status;
		public String catalog;
	}
}
