/*
 * Image chat entry. The constructor stamps the current time and the IMAGE type and stores the
 * image path in url, and equals and hashCode add url to the fields the base class compares.
 */
package com.tordezo.teach.entity;

import java.util.Date;

public class ChatItemImage extends ChatItem {
    public String url;

    public ChatItemImage(String imagePath,String from, boolean isSelf, String avatar) {
        super();
        type = ITEM_TYPE.IMAGE;
        title = "title from imageitem";
        this.isSelf = isSelf;
        this.sender = from;
        // The time is taken in milliseconds at construction, so two images built from the same
        // arguments stop being equal once the clock has moved between the two calls.
        time = new Date().getTime();
        this.avatar = avatar;
        url = imagePath;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj instanceof ChatItemImage) {
            ChatItemImage chatItem = (ChatItemImage) obj;
            return this.isSelf == chatItem.isSelf && this.time == chatItem.time
                    && (this.title != null ? this.title.equals(chatItem.title) : null == chatItem.title)
                    && this.url.equals(chatItem.url)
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
        result = 31 * result + url.hashCode();
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + type.hashCode();
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only url is printed, and the inherited fields do not appear.
        return "ChatItemImage{" +
                "url='" + url + '\'' +
                '}';
    }
}
