/*
 * Holds one textbook category: its name, the stype and type codes, an integer id, and its
 * textbooks, each with an image, a pick count and a total count.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TextBookDataEntity extends BaseEntity implements Serializable{
    public String cName; // 分类名称
    public String stype;// 1灌溉课教材 2体验课教材
    public String type;
    public int cId;
    public ArrayList<TextBookEntity> data;

    public static class TextBookEntity{
        public String tId;// 教材Id
        public String tName;// 教材名称
        public String isRcmd;
        public String img_url; // 教材图片链接
        public int count; // 被选次数
        public int totCount;

    }

}
