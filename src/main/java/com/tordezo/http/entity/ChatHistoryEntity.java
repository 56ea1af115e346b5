/*
 * Holds a list of Serializable chat entries; all nine fields, create_time and msg_type included,
 * are Strings.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.List;

public class ChatHistoryEntity extends BaseEntity {

    public List<ChatEntity> data;

    public static class ChatEntity implements Serializable {
        public String name;
        public String class_id;
        public String msg_type;
        public String user_id;
        public String id;
        public String user_type;
        public String avatar;
        public String content;
        public String create_time;
    }
}
