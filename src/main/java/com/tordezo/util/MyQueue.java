/*
 * A LinkedList whose enqueue holds at most 100 items, dropping the head before adding at the tail
 * when full.
 */
package com.tordezo.util;

import java.util.LinkedList;

@SuppressWarnings("rawtypes")
public class MyQueue<T> extends LinkedList {
	private int capacity = 100;
	@SuppressWarnings("unchecked")
	public synchronized void enqueue(T obj) {
		if(this.size() >= capacity) {
			this.removeOldest();
		}
		this.add(obj);
	}
	
	public synchronized void removeOldest() {
		if(this.size() > 0) {
			this.pop();
		}
	}
}
