/*
 * Voice pause message, type 109. Unlike UserMessageVoice it builds its SoundFilePause data in the
 * constructor, and dispatch routes it by data.strClassid.
 */
package com.tordezo.teach.protocol.Message;

import com.tordezo.tool.entity.SoundFilePause;

/**
 * 停止发送音频
 */
public class UserMessageVoicePause extends MessageHead {
    public SoundFilePause data;

    public UserMessageVoicePause() {
        super();
        this.type = TYPE_USER_VOICE_PAUSE;
        this.data = new SoundFilePause();
    }
}
