/*
 * Pairs a class id with an int comment value, both set in the constructor.
 */
package com.tordezo.http.entity;

public class CommentSuccEntity {
	public String classId;
	public int comment;
	public CommentSuccEntity(String classId,int comment) {
		this.classId = classId;
		this.comment = comment;
	}
}
