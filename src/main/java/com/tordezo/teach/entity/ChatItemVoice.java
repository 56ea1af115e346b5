package com.tordezo.teach.entity;

import java.util.Date;

public class ChatItemVoice extends ChatItem {
    public String voiceFile;

    /**
     * sender is never set, so it stays null and adds 0 to the hash.
     */
    public ChatItemVoice(String voicePath, boolean isSelf, String avatar) {
        super();
        this.title = "title from voiceitem";
        this.time = new Date().getTime();
        this.isSelf = isSelf;
        this.avatar = avatar;
        voiceFile = voicePath;
        type = ITEM_TYPE.VOICE;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof ChatItemVoice)){
            return false;
        }

        ChatItemVoice chatItem = (ChatItemVoice)o;

        // Equality uses only the file path. A null voiceFile throws NullPointerException.
        return this.voiceFile.equals(chatItem.voiceFile);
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

    @Override
    public String toString() {
        return "ChatItemVoice{" +
                "voiceFile=" + voiceFile +
                '}';
    }




}
