/*
 * Voice chat entry holding the path of a recording in voiceFile, stamped with the current time and
 * the VOICE type. Equality and hash depend on voiceFile alone.
 */
package com.tordezo.teach.entity;

import java.util.Date;

public class ChatItemVoice extends ChatItem {
    public String voiceFile;

    /**
     * sender is never set, so it stays null.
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

        // Two voice items with the same path are equal whatever their time or isSelf. The
        // voiceFile on this side must be non-null.
        return this.voiceFile.equals(chatItem.voiceFile);
    }

    @Override
    public int hashCode() {
        return voiceFile != null ? voiceFile.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ChatItemVoice{" +
                "voiceFile=" + voiceFile +
                '}';
    }




}
