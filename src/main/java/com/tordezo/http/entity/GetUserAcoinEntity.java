/*
 * Wraps one acoin String in data, the same shape as AcoinEntity.
 */
package com.tordezo.http.entity;

public class GetUserAcoinEntity extends BaseEntity{

	public Acoin data;
	
	public static class Acoin{
		public String acoin;
	}
}
