/*
 * Whiteboard drawing message, type 300, decoded in two stages. The first decode fills Data, where
 * objectdetail arrives as a plain string. MessageControl.dispatch then parses that string with
 * GsonUtil into WhiteBoardDetail and stores the result in objectDetailEntity. Element carries the
 * drawing itself: color, page, points, pen size and drawing type.
 */
package com.tordezo.teach.protocol.Message;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class WhiteboardDrawlineNew extends MessageHead {

    public Data data;


    public WhiteboardDrawlineNew() {
        super();
        this.type = TYPE_WHITEBOARD_DRAW_LINE_NEW;
    }

    @Override
    public String toString() {
        return "WhiteboardDrawlineNew{" +
                "data=" + data +
                '}';
    }


    public class Element {
        public long color;//画笔颜色
        public int page;//绘画页码
        public int[] ptArray;
        public int size;//画笔粗细
        public int type;//绘画类型

        @Override
        public String toString() {
            return "Element{" +
                    "color=" + color +
                    ", page=" + page +
                    ", ptArray=" + Arrays.toString(ptArray) +
                    ", size=" + size +
                    ", type=" + type +
                    '}';
        }
    }

    public class WhiteBoardDetail {
        public int version;
        public Element element = new Element();

        @Override
        public String toString() {
            return "WhiteBoardDetail{" +
                    "version=" + version +
                    ", element=" + element +
                    '}';
        }
    }

    public class Data {
        public String mtlib;
        public int atPage;
        @SerializedName("objecttype")
        public int objectType;

        public String classid;

        @SerializedName("objectdetail")
        public String objectDetail;//需要二次解析

        /**
         * Holds an empty WhiteBoardDetail until dispatch overwrites it with the parse of
         * objectDetail. When objectDetail is empty, dispatch returns before that and the message
         * is never stored.
         */
        public WhiteBoardDetail objectDetailEntity = new WhiteBoardDetail();

        @Override
        public String toString() {
            return "Data{" +
                    "mtlib='" + mtlib + '\'' +
                    ", atPage=" + atPage +
                    ", objectType=" + objectType +
                    ", classid='" + classid + '\'' +
                    ", objectDetail='" + objectDetail + '\'' +
                    ", objectDetailEntity=" + objectDetailEntity +
                    '}';
        }
    }

}
