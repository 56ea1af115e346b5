/*
 * Wraps one id string, which its constructor sets.
 */
package com.tordezo.http.entity;

public class CancelBindSucc {
	
	public String id;

	public CancelBindSucc(String id) {
		super();
		this.id = id;
	}

	
}
