/*
 * Base data for one chat entry: subclasses fill the title, sender, timestamp, avatar and ITEM_TYPE
 * in their constructors, and status marks delivery as sending, success or failed. equals and
 * hashCode compare isSelf, time, title, avatar, sender and type, with two null strings counting as
 * equal.
 */
package com.tordezo.teach.entity;

public abstract class ChatItem {
    /**
     * These int codes sit beside the ITEM_TYPE enum, and TYPE_ITEM 0 through TYPE_IMAGE 3 follow
     * the enum's ordinal order. The type field itself holds the enum.
     */
    public final static int TYPE_ITEM = 0;
    public final static int TYPE_MESSAGE = 1;
    public final static int TYPE_VOICE = 2;
    public final static int TYPE_IMAGE = 3;

    public String title;
    public boolean isSelf;
    public long time;
    public String avatar;
    public ITEM_TYPE type = ITEM_TYPE.ITEM;

    public String sender;

    public static int STATUS_SENDING = 0;
    public static int STATUS_SUCCESS = 1;
    public static int STATUS_FAILED = -1;


    /**
     * New items start as STATUS_SUCCESS. status is left out of equals and hashCode, so moving an
     * item from sending to failed keeps it equal.
     */
    public int status = STATUS_SUCCESS;

    public enum ITEM_TYPE {
        ITEM, MESSAGE, VOICE, IMAGE;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj instanceof ChatItem) {
            ChatItem chatItem = (ChatItem) obj;
            return this.isSelf == chatItem.isSelf && this.time == chatItem.time
                    && (this.title != null ? this.title.equals(chatItem.title) : null == chatItem.title)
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
        // Folds the 64-bit time into an int by XORing its high half onto its low half, so both
        // halves affect the hash.
        result = 31 * result + (int)(time ^ (time >>> 32));
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + type.hashCode();
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ChatItem{" +
                "isSelf=" + isSelf +
                ", title='" + title + '\'' +
                ", time=" + time +
                ", status=" + status +
                ", avatar='" + avatar + '\'' +
                ", type=" + type +
                ", sender='" + sender + '\'' +
                '}';
    }

}
