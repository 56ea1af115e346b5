/*
 * Holds a list of messages, each a Serializable Data with title, content, type, flag, jump target,
 * url and creation time; the snake_case keys msg_type and create_time are mapped through
 * @SerializedName.
 */
package com.tordezo.http.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessagesEntity extends BaseEntity {
    public List<Data> data;

    public static class Data implements Serializable{
        /**
         * Static, so Gson neither reads nor writes these from the response; both hold 1.
         */
        public static int MESSAGE_IS_READ = 1;
        public static int MESSAGE_FLAG = 1;
        public String id;
        public String title;
        public String content;

        @SerializedName(value="msg_type")
        public int msgType;
        public int flag;

        /**
         * 消息跳转位置 1-4 (进群, 分享,账户余额，无跳转)
         */
        public int display;
        public String url;

        @SerializedName(value="create_time")
        public String createTime;

    }

}
