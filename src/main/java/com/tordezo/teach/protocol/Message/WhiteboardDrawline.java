/*
 * Whiteboard line message, type 302. Data gives the class, material id, page, stroke width and
 * color, and the stroke's points as a flat int array.
 */
package com.tordezo.teach.protocol.Message;

import com.google.gson.annotations.Expose;

import java.util.Arrays;

public class WhiteboardDrawline extends MessageHead {
    @Expose
    public Data data;

    public WhiteboardDrawline() {
        super();
        this.type = TYPE_WHITEBOARD_DRAW_LINE;
    }

    @Override
    public String toString() {
        return "WhiteboardDrawline{" +
                "data=" + data +
                '}';
    }

    public class Data {

        @Expose
                public String classid;
        @Expose
                public int atPage;
        @Expose
                public int paintWeith;
        @Expose
                public String paintColor;
        @Expose
                public String mtlid;
        /**
         * A flat int array with no pairing or length checked here; toString prints it with
         * Arrays.toString, which gives "null" when the array is absent.
         */
        @Expose
        public int[] ptArray;

        @Override
        public String toString() {
            return "Data{" +
                    "strClassid='" + classid + '\'' +
                    ", atPage=" + atPage +
                    ", paintWeith=" + paintWeith +
                    ", paintColor='" + paintColor + '\'' +
                    ", mtlid='" + mtlid + '\'' +
                    ", points=" + Arrays.toString(ptArray) +
                    '}';
        }
    }

}
