/*
 * Holds a list of price entries with String catalog, type and buy_type fields; the static String
 * constants below give named values such as "1" and "2" for those fields.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class BuyCoursePriceListEntity extends BaseEntity {

	public ArrayList<CoursePriceData> data;

	public static class CoursePriceData {
		public String catalog;
		public String type;
		public String title;
		public String image;
		public String buy_type;
	}
	
	//目录
	public static String EUROPE_CATALOG = "2";
	public static String PHILIPPINES_CATALOG = "1";
	//课程类型--周期
	public static String COURSE_TYPE_PACKAGE = "1";
	//课程类型--免费
	public static String COURSE_TYPE_FREE = "2";
	//单次购买
	public static String BUY_TYPE = "2";
}
