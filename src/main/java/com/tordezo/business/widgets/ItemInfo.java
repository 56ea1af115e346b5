/*
 * Plain holder for an item's title, subtitle and three color values, with public fields and no
 * behavior.
 */
package com.tordezo.business.widgets;

public class ItemInfo {
    public String title;
    public String subtitle;
    public int defaultColor;
    public int doneColor;
    public int bgColor;
}
