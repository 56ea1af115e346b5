package com.tordezo.tool.widgets.SwipyRefresh;

/**
 * Where a refresh gesture started: a pull down at the top of the content, or a pull up at its
 * bottom.
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM
}
