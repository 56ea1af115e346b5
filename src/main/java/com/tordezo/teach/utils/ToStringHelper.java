/*
 * Builds comma-separated debug strings from lists, iterables and maps by calling toString on each
 * element, so elements, keys and values must be non-null. Every output keeps a trailing comma.
 */
package com.tordezo.teach.utils;

import java.util.List;
import java.util.Map;

public class ToStringHelper {
    public static <T> String listToString(List<T> list) {
        if (list == null) {
            // A null list gives an empty string, whereas mapToString returns "null" for a null
            // map.
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("size:"+list.size()+", ");
        for (T t : list) {
            stringBuilder.append(t.toString()).append(",");
        }
        return stringBuilder.toString();
    }

    public static <T extends Iterable> String iterableToString(T iterable) {
        if (iterable == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();

        for (Object o : iterable) {
            stringBuilder.append(o.toString()).append(',');
        }
        return stringBuilder.toString();
    }

    public static <T1, T2> String mapToString(Map<T1, T2> map) {
        if (map == null)
            return "null";

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (Map.Entry<T1, T2> entry : map.entrySet()) {
            T1 key = entry.getKey();
            T2 value = entry.getValue();
            // Keys are single-quoted, so a map of a to 1 gives ['a':1,].
            sb.append("'" + key.toString() + "':" + value.toString() + ",");
        }

        sb.append("]");
        return sb.toString();
    }
}
