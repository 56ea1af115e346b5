package com.tordezo.teach.utils;

import java.util.List;

/**
 * Checks on the parallel lists of a batch video request.
 */
public class ListValidator {

    /**
     * True when the identifiers are non-empty and the other two lists hold at least one entry for
     * each identifier.
     */
    public static boolean isValid(List<String> identifiers, List<Integer> videoSrcTypes, List<String> extraInfos) {
        return identifiers != null && !identifiers.isEmpty()
                && videoSrcTypes != null && videoSrcTypes.size() >= identifiers.size()
                && extraInfos != null && extraInfos.size() >= identifiers.size();
    }
}
