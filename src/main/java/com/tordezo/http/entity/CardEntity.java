/*
 * Holds a Card in which a list of card strings sits beside a list of CardItem rows with String
 * fields.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class CardEntity extends BaseEntity{
	
	public Card data;

	public static class Card{
		
		public ArrayList<String> card;
		
		public ArrayList<CardItem> data;
	}
	
	public static class CardItem{
		public String id;
		public String sid;
		public String type;
		public String combo_type;
		/**使用次数*/
		public String use_times;
		public String num;
		/**状态*/
		public String status;
		public String active;
		/**有效期限*/
		public String begin_time;
		public String end_time;
		public String gain_by;	
		public String create_time;
		
		/**
		 * These are ints, while type and gain_by are Strings, so comparisons need a conversion.
		 */
		public static final int TYPE_BIZ = 3;
		public static final int GAIN_BY_BUY = 4;
	}
}
