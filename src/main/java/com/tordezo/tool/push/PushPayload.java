/*
 * Holds one push message as Gson maps it from JSON, with a getter and setter per field; PushParser
 * fills it and the handlers read it.
 */
package com.tordezo.tool.push;

import com.google.gson.annotations.SerializedName;

/**
 * Push payload
 */
public class PushPayload {

    public static final int TYPE_DEFAULT = 2;
    public static final int TYPE_DEFAULT_ALT = 1;
    /**
     * JSON keys id and msg_type map to msgId and msgType; the other fields use their Java names,
     * such as courseId and bizType, under default Gson naming.
     */
    @SerializedName("id")
    private int msgId;
    @SerializedName("msg_type")
    private int msgType;

    /**
     * Fields absent from the JSON stay 0 or null, so a payload without type selects the home
     * handler.
     */
    private int type;
    private String title;
    private String content;
    private String url;
    private int courseId;
    private int bizType;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }
}
