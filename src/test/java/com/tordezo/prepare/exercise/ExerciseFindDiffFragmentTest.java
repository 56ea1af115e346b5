/*
 * Plays the spot-the-difference exercise of lesson 1103, picked out alone by PrepareSupport.only.
 * It sends touch events to one of the two pictures. A tap on the difference in the bottom picture
 * scores 60 and moves to page 1. After a redo of page 0, a tap near the corner of the top picture
 * records tip 11032 and leaves the score at 50.
 */
package com.tordezo.prepare.exercise;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tordezo.TestServer;
import com.tordezo.prepare.PrepareSupport;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E7: spot the difference. A tap on the difference scores and moves on; a tap elsewhere goes to
 * the wrong-answer set.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseFindDiffFragmentTest {

    /**
     * The point is given as fractions of the view's size, so (0.52, 0.5) is just right of centre
     * whatever size layout gave. Down and up share one time so they form a single tap.
     */
    private static void tap(View picture, float fx, float fy) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, fx * picture.getWidth(), fy * picture.getHeight(), 0);
            picture.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void tapOnDifferenceScoresAndMovesOnElsewhereIsRecorded() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 10), 2);
        tap(PrepareSupport.page(a).getView().findViewById(R.id.fl_bottom), 0.52f, 0.5f);
        PrepareSupport.idleFor(2500);
        assertEquals(60, a.score);
        assertEquals(1, PrepareSupport.pageIndex(a));

        // Page 0 is redone, and a tap at one tenth of the width and height of the top picture
        // misses the difference.
        View page = PrepareSupport.redo(a, 0).getView();
        tap(page.findViewById(R.id.fl_top), 0.1f, 0.1f);
        TestServer.waitFor(() -> PrepareSupport.wrongSet().contains("11032"));
        assertEquals(50, a.score);
    }
}
