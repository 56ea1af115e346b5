/*
 * Adds a StopTime string to SoundFile; its constructors leave the inherited fields null, and
 * toString prints only StopTime.
 */
package com.tordezo.tool.entity;

public class SoundFilePause extends SoundFile {
    public String StopTime;

    public SoundFilePause(String stopTime) {
        StopTime = stopTime;
    }

    public SoundFilePause() {
    }

    @Override
    public String toString() {
        return "SoundFilePause{" +
                "StopTime='" + StopTime + '\'' +
                '}';
    }
}
