package com.tordezo.prepare.entity;

/**
 * One subtitle cue of an .srt file: its number, its text and its time span in milliseconds.
 */
public class Srt {
    public int number;
    public String content;
    public long startTime;
    public long endTime;

    public Srt() {
    }
}
