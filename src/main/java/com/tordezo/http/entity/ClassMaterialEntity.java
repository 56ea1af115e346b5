/*
 * Holds a list of TextbookClass groups, each with a name, an int cId and its own list of Textbook
 * entries.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class ClassMaterialEntity extends BaseEntity {

	 public ArrayList<TextbookClass> data;

	 public static class Textbook{
		 public String tid;
		 public String img_url;
		 public String tname;
		 public String count;
		 public String totCount;
	}

	 public static class TextbookClass{
		 public String cName;
		 public int cId;
		 public String isRcmd;
		 public String type;
		 public ArrayList<Textbook> data;
	}
}
