/*
 * Class switch message with two ways to set its type: the no-arg constructor tags it as the
 * response code 106, and the int constructor takes whatever code is passed. MessageControl decodes
 * incoming 105 requests into this class and posts them on the default EventBus without storing
 * them.
 */
package com.tordezo.teach.protocol.Message;

import com.google.gson.annotations.Expose;

/**
 * 切换教室
 */
public class ControlSwitchClass extends MessageHead {

    @Expose
    public Data data;

    public ControlSwitchClass() {
        super();
        this.type = TYPE_SWITCH_CLASS_RESP;
    }



    /**
     * The caller picks the code, e.g. MessageHead.TYPE_SWITCH_CLASS_REQUEST; nothing here limits
     * it to the switch codes.
     */
    public ControlSwitchClass(int TypeSwitchClassRequest) {
        super();
        this.type = TypeSwitchClassRequest;
    }

    @Override
    public String toString() {
        // Prints only data; the header fields such as type and sender are left out.
        return "ControlSwitchClass{" +
                "data=" + data +

                '}';
    }

    public class Data {
        @Expose
        public String MaterialID;
        @Expose
        public String OtherId;
        @Expose
        public String PdfBackUrl;
        @Expose
        public String PdfMainUrl;
        @Expose
        public String curclassID;
        @Expose
        public String switchclassID;
        public String MID;

        @Override
        public String toString() {
            return "Data{" +
                    "MaterialID='" + MaterialID + '\'' +
                    ", OtherId='" + OtherId + '\'' +
                    ", PdfBackUrl='" + PdfBackUrl + '\'' +
                    ", PdfMainUrl='" + PdfMainUrl + '\'' +
                    ", curclassID='" + curclassID + '\'' +
                    ", switchclassID='" + switchclassID + '\'' +
                    ", MID='" + MID + '\'' +
                    '}';
        }
    }
}
