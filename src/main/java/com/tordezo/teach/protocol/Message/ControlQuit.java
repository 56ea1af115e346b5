/*
 * Quit message, tagged type 104 at construction; data holds a classid and groupid, and dispatch
 * routes only by classid.
 */
package com.tordezo.teach.protocol.Message;

import com.google.gson.annotations.Expose;

/**
 * 退出花
 */
public class ControlQuit extends MessageHead {

    @Expose
    public Data data;

    public ControlQuit() {
        super();
        this.type = TYPE_CONTROL_QUIT;
    }
    public class Data {
        @Expose
        public String classid;
        @Expose
        public String groupid;

    }
}
