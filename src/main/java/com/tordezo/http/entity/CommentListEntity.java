/*
 * Holds a list of comment rows with all String fields, including a field named Avatar with a
 * capital A.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class CommentListEntity extends BaseEntity {
	public ArrayList<CommentData> data;

	public static class CommentData {
		public String comment;
		public String nickname;
		public String Avatar;
		public String choice;
		public String begin_time;
	}
}
