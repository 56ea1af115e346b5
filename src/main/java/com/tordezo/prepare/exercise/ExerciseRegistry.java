package com.tordezo.prepare.exercise;

import java.util.ArrayList;
import java.util.List;

/**
 * Items kept for the lesson step on screen; the video page clears them when it is destroyed.
 */
public class ExerciseRegistry {
    public static final List<Object> items = new ArrayList<>();
}
