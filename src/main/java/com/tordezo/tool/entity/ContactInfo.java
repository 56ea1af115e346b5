/*
 * Wraps one row of the message page's contact list as one of three kinds, chosen by which
 * constructor is used. Each constructor sets the type tag and only its own fields, and the rest
 * keep Java defaults. Callers should switch on type() before trusting a getter, since getContact,
 * getTitle or getTime may be null or 0 for the other kinds.
 */
package com.tordezo.tool.entity;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 消息页面  联系人 解析类
 */
public class ContactInfo {

    /**
     * 标识此条消息是  nim历史联系人、聊天黑板、自定义消息 类型
     */
    public static final int TYPE_UNDEFINED = Integer.MIN_VALUE;
    public static final int TYPE_BLACKBOARD = 1;
    public static final int TYPE_NIM_CONTACT = 2;
    public static final int TYPE_ABC360_CONTACT = 3;

    /**
     * Every shown constructor overwrites this, so type() never returns TYPE_UNDEFINED for an
     * instance built here.
     */
    private int type = TYPE_UNDEFINED;
    private String title;
    private String content;
    private long time;

    private RecentContact contact;

    private String contactId;


    public ContactInfo(String title, String content, long time) {
        this.type = TYPE_BLACKBOARD;
        this.title = title;
        this.content = content;
        this.time = time;
    }

    public ContactInfo(RecentContact contact) {
        this.type = TYPE_NIM_CONTACT;
        this.contact = contact;
    }

    public ContactInfo(String contactId) {
        this.type = TYPE_ABC360_CONTACT;
        this.contactId = contactId;
    }

    public int type() {
        return type;
    }

    public RecentContact getContact() {
        return contact;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
