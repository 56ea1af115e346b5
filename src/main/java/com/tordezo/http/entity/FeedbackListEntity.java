/*
 * Holds a list of Serializable feedback rows; create_time and reply_time are longs, and the other
 * fields are Strings.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.List;

public class FeedbackListEntity extends BaseEntity{

	public List<Data> data;
	
	public static class Data implements Serializable{
		public String type;
		public String content;
		public String pic;

		/**创建时间*/
		public long create_time;

		/**回复时间*/
		public long reply_time;

		/**回复内容*/
		public String reply;
		
	}
	
}
