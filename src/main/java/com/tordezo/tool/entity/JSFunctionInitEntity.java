/*
 * Carries the web view's init payload under data, which stays null until something assigns it.
 */
package com.tordezo.tool.entity;

/**
 * webview 初始化数据
 *
 */
public class JSFunctionInitEntity extends JSFunctionEntity {
    public Data data;

    /**
     *eg:{"channels":[130,120,110,100,90,80,70,60,0],"sharable":false}
     */
    public class Data {
        /**
         * 问题种类
         */
        public int[] channels;
        /**
         * 是否可分享
         */
        public boolean sharable;
    }
}
