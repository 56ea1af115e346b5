/*
 * Holds a single acoin value, as a String, inside data.
 */
package com.tordezo.http.entity;

public class AcoinEntity extends BaseEntity {
	public AcoinCount data;

	public static class AcoinCount {
		public String acoin;
	}
}
