package com.tordezo.util;

/**
 * Shared constants: the filter menus of the teacher lists and the classroom's drawing colours.
 */
public class ConstantUtil {

    /**
     * Which filter menu a MenuAdapter serves.
     */
    public enum SelectType {
        teacherType, classTime, classMethod, classFilter, teacherLabel, textBookClassification, textBookName
    }

    /**
     * Whiteboard colours (ARGB): defaultColor is the pen before a colour is chosen, LINE_COLOR the
     * colour of lines drawn from old-style (302) messages.
     */
    public static class ScreenConfig {
        public static int defaultColor = 0xFFFF3B30;
        public static int LINE_COLOR = 0xFFFF3B30;
    }
}
