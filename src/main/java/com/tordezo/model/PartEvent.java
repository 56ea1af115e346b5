package com.tordezo.model;

import android.app.Activity;

/**
 * Posted on the EventBus by the role-play screen when the user leaves one part of a dialogue:
 * which dialogue, which part (the top role's part one or the bottom role's part two), and whether
 * the part was played to its end (Activity.RESULT_OK) or left to redo it (0).
 */
public class PartEvent {
    /** Index of the dialogue (one choose-role page each). */
    public int dialogIndex;
    /** 0 for the top role (part one), 1 for the bottom role (part two). */
    public int topAndBottomFlag;
    /** Activity.RESULT_OK when the part was finished; the redo button sets 0. */
    public int redoFlag = Activity.RESULT_OK;

    public PartEvent() {
    }
}
