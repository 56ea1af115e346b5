/*
 * Whiteboard erase message, type 303. Data gives the class, material id, target page and the
 * erased area as an int array in rect.
 */
package com.tordezo.teach.protocol.Message;

import com.google.gson.annotations.Expose;

import java.util.Arrays;

public class WhiteboardErasure extends MessageHead {
    @Expose
    public Data data;

    public WhiteboardErasure() {
        super();
        this.type = TYPE_WHITEBOARD_ERASURE;
    }

    @Override
    public String toString() {
        return "WhiteboardErasure{" +
                "data=" + data +
                '}';
    }

    public class Data {
        @Expose
                public String classid;
        @Expose
                public String mtlid;
        /**
         * Length is not checked here; toString prints any length through Arrays.toString, or
         * "null" when absent.
         */
        @Expose
                public int[] rect;
        @Expose
                public int toPage;

        @Override
        public String toString() {
            return "Data{" +
                    "strClassid='" + classid + '\'' +
                    ", atPage=" + toPage +
                    ", mtlid='" + mtlid + '\'' +
                    ", rect=" + Arrays.toString(rect) +
                    '}';
        }
    }
}
