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
 * E2, listen typing: tap the letters of the word heard in order. The right word scores and
 * "next" moves on; a wrong letter goes to the wrong-answer set.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseListenTypingFragmentTest {

    @Test
    public void rightWordScoresAndMovesOnWrongLetterIsRecorded() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 5), 2);
        View page = PrepareSupport.page(a).getView();
        for (String letter : new String[]{"b", "y", "e"}) {
            PrepareSupport.tile(page, letter);
        }
        PrepareSupport.idleFor(3000);
        assertEquals(60, a.score);
        page.findViewById(R.id.tv_next).performClick();
        PrepareSupport.idleFor(100);
        assertEquals(1, PrepareSupport.pageIndex(a));

        page = PrepareSupport.redo(a, 0).getView();
        PrepareSupport.tile(page, "o");
        TestServer.waitFor(() -> PrepareSupport.wrongSet().contains("11032"));
        assertEquals(50, a.score);
    }
}
