/*
 * Event carrying a single endpoint id, set at construction.
 */
package com.tordezo.teach.event;

public class EventEndpointId {
    public int endpointId;

    public EventEndpointId(int id) {
        endpointId = id;
    }
}
