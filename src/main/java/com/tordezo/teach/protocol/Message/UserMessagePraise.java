/*
 * Praise message, type 107; dispatch reads its class from data.strClassid, not from a field named
 * classid.
 */
package com.tordezo.teach.protocol.Message;

/**
 * 点赞
 */
public class UserMessagePraise extends MessageHead {


    public Data data;

    public UserMessagePraise() {
        super();
        this.type = TYPE_USER_PRAISE;
    }

    public class Data {
        public String strClassid;
        public String to;

    }
}
