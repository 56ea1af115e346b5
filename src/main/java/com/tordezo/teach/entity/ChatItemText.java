/*
 * Text chat entry carrying the text and an optional translation. The constructor stamps the
 * current time, and equals and hashCode add text to the fields the base class compares.
 */
package com.tordezo.teach.entity;

import java.util.Date;

public class ChatItemText extends ChatItem {
    public String text;
    /**
     * The constructor does not set this field, so it starts null. Neither equals nor hashCode
     * reads it, and it only appears in toString.
     */
    public String translation;

    public ChatItemText(String text,String from, boolean isSelf, String avatar) {
        // type is never assigned in this constructor, so it keeps the base default ITEM_TYPE.ITEM.
        super();
        this.title = "title from textitem";
        this.text = text;
        this.isSelf = isSelf;
        this.sender = from;
        this.time = new Date().getTime();
        this.avatar = avatar;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj instanceof ChatItemText) {
            ChatItemText chatItem = (ChatItemText) obj;
            return this.isSelf == chatItem.isSelf && this.time == chatItem.time
                    && (this.title != null ? this.title.equals(chatItem.title) : null == chatItem.title)
                    && this.text.equals(chatItem.text)
                    && (this.avatar != null ? this.avatar.equals(chatItem.avatar) : null == chatItem.avatar)
                    && (this.sender != null ? this.sender.equals(chatItem.sender) : null == chatItem.sender)
                    && this.type == chatItem.type;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = (isSelf ? 1 : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (int)(time ^ (time >>> 32));
        result = 31 * result + text.hashCode();
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + type.hashCode();
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints translation and text only, leaving out the inherited fields.
        return "ChatItemText{" +
                "textTranslation='" + translation + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
