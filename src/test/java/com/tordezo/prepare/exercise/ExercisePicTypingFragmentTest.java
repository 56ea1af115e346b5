/*
 * Drives a letter-tile page from lesson 1103. Tapping "n", "a", "m", "e" should score 60, and
 * "next" should move to page 1. Redoing page 0 and tapping a wrong first letter must put key
 * "11031" into the wrong-answer set.
 */
package com.tordezo.prepare.exercise;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.tordezo.TestServer;
import com.tordezo.prepare.PrepareSupport;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E2: build the word from letter tiles. A wrong tile goes to the wrong-answer set; the right
 * letters in order score, and "next" moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExercisePicTypingFragmentTest {

    @Test
    public void rightWordScoresAndMovesOnWrongTileIsRecorded() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 6), 2);
        View page = PrepareSupport.page(a).getView();
        for (String letter : new String[]{"n", "a", "m", "e"}) {
            PrepareSupport.tile(page, letter);
        }
        // The 3 s idle lets the page finish its delayed work after the last tile before the score
        // and "next" are checked.
        PrepareSupport.idleFor(3000);
        assertEquals(60, a.score);
        page.findViewById(R.id.tv_next).performClick();
        PrepareSupport.idleFor(100);
        assertEquals(1, PrepareSupport.pageIndex(a));

        page = PrepareSupport.redo(a, 0).getView();
        // The score is read right after the redo, before any tile is tapped on the new page, and
        // is already 50.
        assertEquals(50, a.score);
        PrepareSupport.tile(page, "e");
        TestServer.waitFor(() -> PrepareSupport.wrongSet().contains("11031"));
    }
}
