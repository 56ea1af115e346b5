/*
 * Apply request message: the constructor sets type 101, and data carries the classid that dispatch
 * files it under.
 */
package com.tordezo.teach.protocol.Message;

import com.google.gson.annotations.Expose;

/**
 * 申请上花
 */
public class ControlApply extends MessageHead {
    /**
     * Decoding fills data from the payload's data object; the constructor leaves it null.
     */
    @Expose
    public Data data;

    public ControlApply() {
        super();
        this.type = TYPE_CONTROL_APPLY;
    }

    public class Data {
        @Expose
        public String classid;
    }

}
