/*
 * Holds a list of coupon entries, a nested class with a lowercase name whose fields, amount and
 * deadline included, are all Strings.
 */
package com.tordezo.http.entity;

import java.util.List;

public class GetCpnsCanUseEntity extends BaseEntity{
	
	public List<coupon> data;
	
	public static class coupon{
		/** 励志券id */
		public String id;
		public String sid;
		public String if_use;
		/** 使用截止日期 */
		public String deadline;
		public String combo_type;
		/** 券码 */
		public String id_code;
		public String type;
		
		/** 优惠券余额 */
		public String amount;
		
		/** 状态 */
		public String status;
		
	}

	
}
