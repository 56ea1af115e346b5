/*
 * Holds a single start time, as a String, inside data.
 */
package com.tordezo.http.entity;

public class CourseStartTimeEntity extends BaseEntity {

	public CourseStartTimeData data;

	public static class CourseStartTimeData {
		public String time;
	}

}
