/*
 * Field-less event, so an instance carries nothing beyond its class.
 */
package com.tordezo.teach.event;

public class EventMarker {
    public EventMarker() {
    }
}
