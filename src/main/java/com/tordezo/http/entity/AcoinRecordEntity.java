/*
 * Holds a list of acoin record rows; every field, amounts and times included, is a String.
 */
package com.tordezo.http.entity;

import java.util.List;

public class AcoinRecordEntity extends BaseEntity {
	public List<Data> data;

	public static class Data {
		public String id;
		public String acoin_io_type;
		public String acoin;
		public String operator_id;
		public String rcd_id;
		public String acoin_left;
		public String create_time;
		public String type;
		public String remark;
		public String sid;
	}
}
