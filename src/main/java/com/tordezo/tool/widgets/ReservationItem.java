package com.tordezo.tool.widgets;

public class ReservationItem {

    public String code;

    /** Displayed in the list. */
    public String label;

    /**
     * 1 means checked and 0 unchecked. Other values show unchecked and ignore taps.
     */
    public int checked;


}
