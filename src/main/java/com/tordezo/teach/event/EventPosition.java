/*
 * Event carrying one int position, set at construction.
 */
package com.tordezo.teach.event;

public class EventPosition {
    public int position;

    public EventPosition(int position) {
        this.position = position;
    }
}
