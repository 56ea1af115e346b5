/*
 * Event carrying a final yes or no network link value.
 */
package com.tordezo.teach.event;

public class EventNetworkChange {
    public enum NetworkLink {
        yes, no;
    }
    public final NetworkLink link;

    public EventNetworkChange(NetworkLink link) {
        this.link = link;
    }
}
