/*
 * Null-safe emptiness test: a null list counts as empty, just like one with no elements.
 */
package com.tordezo.util;

import java.util.List;

/**
 * Small list checks.
 */
public class CollectionUtils {

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
