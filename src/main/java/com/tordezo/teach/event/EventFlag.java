/*
 * Event carrying one boolean, enabled, supplied by the constructor.
 */
package com.tordezo.teach.event;

public class EventFlag {
    public boolean enabled = false;

    public EventFlag(boolean flag) {
        enabled = flag;
    }
}
