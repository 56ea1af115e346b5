package com.tordezo.teach.entity;

/**
 * Runs the parent constructor first, then replaces its title and avatar with the praise ones.
 * Equality and hash are ChatItemMessage's: by message text.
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
}
