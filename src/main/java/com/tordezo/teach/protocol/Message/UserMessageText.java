/*
 * Text message, type 1, carrying content and the sender's nickname; MessageControl appends it to
 * the observable list keyed by data.classid.
 */
package com.tordezo.teach.protocol.Message;

import com.google.gson.annotations.Expose;

/**
 * 普通文字信息消息体
 */
public class UserMessageText extends MessageHead {
    @Expose
    public Data data;

    public UserMessageText() {
        super();
        this.type = TYPE_USER_MESSAGE;
    }

    public class Data {
        @Expose
        public String classid;
        @Expose
        public String content;
        @Expose
        public String nickname;
    }
}
