package com.tordezo.teach.entity;

/**
 * Runs the parent constructor first, then replaces its title and avatar with the praise ones.
 */
public class ChatItemPraise extends ChatItemMessage {
    private static final String PRAISE_AVATAR = "drawable://2130837922";

    public ChatItemPraise(String message) {
        super(message);
        this.title = "title from ChatItemPraise";
        avatar = PRAISE_AVATAR;
    }


    @Override
    public String toString() {
        return "ChatItemPraise{" +
                "message=" + message +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        // Matches only another praise item, compared by message text.
        if(!(obj instanceof ChatItemPraise)) return false;
        ChatItemPraise chatItem = (ChatItemPraise)obj;
        return this.message.equals(chatItem.message);
    }

    @Override
    public int hashCode() {
        int result = (isSelf ? 1 : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (int)(time ^ (time >>> 32));
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + type.hashCode();
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        return result;
    }
}
