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
        // Matches any chat message item, compared by message text.
        if(!(obj instanceof ChatItemMessage)) return false;
        ChatItemMessage chatItem = (ChatItemMessage)obj;
        return this.message.equals(chatItem.message);
    }

    @Override
    public int hashCode() {
        return message != null ? message.hashCode() : 0;
    }
}
