/*
 * Holds a list of Serializable community post rows whose fields, counts such as views and replies
 * included, are all Strings.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.List;

public class CommunityEntity extends BaseEntity {
	public List<Data> data;

	public static class Data implements Serializable{
        public String id;
        public String fid;
        public String tid;
        public String uid;
        public String nickname;
        public String avatar;
        public String subject;
        public String dateline;
        public String views;
        public String replies;
        public String url;
        public String pic;
        public String grouptitle;
	}
}
