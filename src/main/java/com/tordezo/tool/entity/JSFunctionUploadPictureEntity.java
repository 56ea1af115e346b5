/*
 * Holds picture-upload options: cutPic is compared against CROP_NEED or CROP_UN_NEED, with aspect
 * and output sizes alongside in Data.
 */
package com.tordezo.tool.entity;

public class JSFunctionUploadPictureEntity extends JSFunctionEntity {

    public Data data;

    public static final int CROP_NEED = 1;
    public static final int CROP_UN_NEED = 0;

    public class Data {
        public int cutPic;// 0:不截图,1：截图
        public int aspectX;
        public int aspectY;
        public int outputX;
        public int outputY;
    }

}
