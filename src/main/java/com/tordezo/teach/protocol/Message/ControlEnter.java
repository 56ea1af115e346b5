/*
 * Enter message, type 103; its data pairs a classid with a groupid, and dispatch routes it by the
 * classid alone.
 */
package com.tordezo.teach.protocol.Message;

import com.google.gson.annotations.Expose;

/**
 * 加入花
 */
public class ControlEnter extends MessageHead {
    @Expose
    public Data data;
    public ControlEnter() {
        super();
        this.type = TYPE_CONTROL_ENTER;
    }

    public class Data {
        @Expose
                public String classid;
        @Expose
                public String groupid;
    }
}
