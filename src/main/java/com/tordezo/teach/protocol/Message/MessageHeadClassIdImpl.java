/*
 * Header plus a data object holding only classid. The constructor leaves type at TYPE_UNKNOWN, and
 * toString prints the header fields except to, together with data.
 */
package com.tordezo.teach.protocol.Message;

import com.google.gson.annotations.Expose;

/**
 * 带有 classid 数据的消息头
 */
public class MessageHeadClassIdImpl extends MessageHead {
    @Expose
    public Data data;

    public MessageHeadClassIdImpl() {
        this.type = TYPE_UNKNOWN;
    }

    @Override
    public String toString() {
        return "Head{" +
                "version=" + version + ", " +
                "sequence=" + sequence + ", " +
                "type=" + type + ", " +

                "sender=" + sender + ", " +
                "src=" + src + ", " +
                "data=" + data +
                '}';
    }

    public class Data {
        @Expose
        public String classid;

        @Override
        public String toString() {
            return "Data{" +
                    "strClassid='" + classid + '\'' +
                    '}';
        }
    }
}
