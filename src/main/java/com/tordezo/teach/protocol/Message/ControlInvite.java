/*
 * Invite message, tagged type 102 at construction; data holds a classid and groupid, and dispatch
 * routes only by classid.
 */
package com.tordezo.teach.protocol.Message;

import com.google.gson.annotations.Expose;

/**
 * 邀请上花
 */
public class ControlInvite extends MessageHead {
    @Expose
    public Data data;
    public ControlInvite() {
        super();
        this.type = TYPE_CONTROL_INVITE;
    }

    public class Data {
        @Expose
        public String classid;
        @Expose
        public String groupid;

    }
}
