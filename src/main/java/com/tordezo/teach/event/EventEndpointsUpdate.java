/*
 * Event that pairs one endpoint id with an array of endpoint strings, with a getter and setter for
 * each.
 */
package com.tordezo.teach.event;

import java.util.Arrays;

public class EventEndpointsUpdate {
    private int mEndpointId;
    private String[] mEndpointList;

    public EventEndpointsUpdate(int endpoint, String[] endpointList) {
        mEndpointId = endpoint;
        // The array reference is stored as given, so later changes the caller makes to that array
        // show through getEndpointList.
        mEndpointList = endpointList;
    }

    public int getEndpointId() {
        return mEndpointId;
    }

    public void setEndpointId(int mEndpointId) {
        this.mEndpointId = mEndpointId;
    }

    public String[] getEndpointList() {
        return mEndpointList;
    }

    public void setEndpointList(String[] mEndpointList) {
        this.mEndpointList = mEndpointList;
    }

    @Override
    public String toString() {
        return "EventEndpointsUpdate{" +
                "mEndpointId=" + mEndpointId +
                ", mEndpointList=" + Arrays.toString(mEndpointList) +
                '}';
    }
}
