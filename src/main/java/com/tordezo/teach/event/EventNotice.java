/*
 * Event carrying a notice text and a count, both set by the constructor.
 */
package com.tordezo.teach.event;

public class EventNotice {
    public int count = 0;
    public String text = "";
    public EventNotice(String text, int count) {
        this.text = text;
        this.count = count;
    }
}
