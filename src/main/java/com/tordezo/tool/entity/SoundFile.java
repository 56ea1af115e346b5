/*
 * A Serializable sound record with five public string fields; the no-arg constructor leaves all
 * five null.
 */
package com.tordezo.tool.entity;

import java.io.Serializable;

public class SoundFile implements Serializable {
    public String strClassid;
    public String SoundName;

    public String SoundMd5;
    public String SoundID;
    public String url;

    /**
     * Sets only SoundID and url; strClassid, SoundName and SoundMd5 stay null.
     */
    public SoundFile(String SoundID, String url) {
        this.SoundID = SoundID;
        this.url = url;
    }

    public SoundFile() {
    }

    /**
     * Quotes every field by name, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "SoundFile{" +
                "strClassid='" + strClassid + '\'' +
                ", SoundName='" + SoundName + '\'' +
                ", SoundMd5='" + SoundMd5 + '\'' +
                ", SoundID='" + SoundID + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
