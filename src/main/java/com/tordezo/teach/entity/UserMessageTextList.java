/*
 * Holds a list of UserMessageText protocol messages in one public field.
 */
package com.tordezo.teach.entity;

import com.tordezo.teach.protocol.Message.UserMessageText;

import java.util.ArrayList;

/**
 * 私聊消息列表
 */
public class UserMessageTextList {

    public ArrayList<UserMessageText> messages;
}
