/*
 * Holds update info in data; update_status starts as "-1" until a value replaces it.
 */
package com.tordezo.http.entity;

public class AppUpdateEntity extends BaseEntity {

	public Data data;

	public static class Data {
		public int version;
		public String url;
		public String[] contents;
		public String versionName;
		public String update_status = "-1";

	}

}
