/*
 * Plays the true-or-false listening exercise of lesson 1103, picked out alone by
 * PrepareSupport.only. Pressing true scores 60 and moves to page 1. After a redo of page 0,
 * pressing false also moves to page 1, but the score stays at 50.
 */
package com.tordezo.prepare.exercise;

import static org.junit.Assert.assertEquals;

import com.tordezo.prepare.PrepareSupport;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E1, true or false: the right button scores and moves on; the wrong one moves on without a
 * score.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseListenChooseTwoFragmentTest {

    @Test
    public void rightScoresWrongMovesOnWithoutScore() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 7), 2);
        PrepareSupport.page(a).getView().findViewById(R.id.btn_true).performClick();
        PrepareSupport.idleFor(1500);
        assertEquals(60, a.score);
        assertEquals(1, PrepareSupport.pageIndex(a));

        // The 1500 ms idle is enough for this exercise to move on, shorter than the 2500 ms the
        // other exercises wait.
        PrepareSupport.redo(a, 0).getView().findViewById(R.id.btn_false).performClick();
        PrepareSupport.idleFor(1500);
        assertEquals(50, a.score);
        assertEquals(1, PrepareSupport.pageIndex(a));
    }
}
