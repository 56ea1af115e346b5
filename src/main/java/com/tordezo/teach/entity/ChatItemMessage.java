/*
 * Plain message entry with a fixed title and default avatar, timestamped at construction. Equality
 * and hash use only the message text, so two instances with the same text are equal whatever their
 * time or sender.
 */
package com.tordezo.teach.entity;

import java.util.Date;

public class ChatItemMessage extends ChatItem {
    private static final String DEFAULT_AVATAR = "drawable://2130837891";

    public String message;

    public ChatItemMessage(String message) {
        super();
        this.title = "title from ChatItemMessage";
        this.message = message;
        this.time = new Date().getTime();
        this.type = ITEM_TYPE.MESSAGE;
        avatar = DEFAULT_AVATAR;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof ChatItemMessage)){
            return false;
        }
        ChatItemMessage chatItem = (ChatItemMessage)o;
        // Needs a non-null message on this side. A null message on the other side gives false.
        return this.message.equals(chatItem.message);
    }

    @Override
    public int hashCode() {
        return message != null ? message.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ChatItemMessage{" +
                "message=" + message +
                '}';
    }
}
