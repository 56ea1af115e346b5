/*
 * Names of functions exchanged with a web page, plus a pattern string that subclasses carrying
 * parsed call data inherit.
 */
package com.tordezo.tool.entity;

public class JSFunctionEntity {

    public static final String FUNCTION_NAME_INIT = "init";

    public static final String FUNCTION_NAME_GET_PICTURE = "photograph";

    public static final int FUNCTION_NAME_SET_SHARABLE = 2;


    /**
     * A format pattern: String.format with "a.png" gives onSelectPic('a.png').
     */
    public static final String FUNCTION_NAME_UPLOAD_IMAGE = "onSelectPic('%s')";

    public static final String FUNCTION_NAME_SHARE_WEBVIEW = "cutScreenShare";
    public static final String FUNCTION_NAME_SHARE_WEBVIEW_CALLBACK = "onCutScreenShare('%s','%s')";
    public static final String FUNCTION_NAME_SHARE_URL = "shareUrl";

    public String pattern = "";

}
