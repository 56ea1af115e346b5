package com.tordezo.business.widgets;

/**
 * A plain mutable holder: public fields with no checks or defaults beyond zero and null.
 */
public class ItemInfo {
    public String title;
    public String subtitle;
    public int index;
    public int count;
    public int duration;
}
