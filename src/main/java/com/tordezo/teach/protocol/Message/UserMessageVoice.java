/*
 * Voice message, type 108, with a SoundFile as data; dispatch routes it by data.strClassid.
 */
package com.tordezo.teach.protocol.Message;

import com.tordezo.tool.entity.SoundFile;

/**
 * 发送音频
 */
public class UserMessageVoice extends MessageHead {
    public SoundFile data;

    public UserMessageVoice() {
        super();
        this.type = TYPE_USER_VOICE;
    }
}
