/*
 * Plays the choose-word exercises of lesson 1101 by clicking answer buttons found by their text. A
 * wrong pick is recorded in the server's wrong-answer set before the right pick. Answered wrong
 * then right, the first page moves on with the score at 50. The second page, answered right at
 * once, raises it to 60 and moves on to index 2.
 */
package com.tordezo.prepare.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.tordezo.TestServer;
import com.tordezo.prepare.PrepareSupport;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E1: choose the word. A wrong option puts the question's tip (its right answer's) in the
 * wrong-answer set; the right one scores and
 * moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseChooseWordFragmentTest {

    @Test
    public void wrongIsRecordedRightScoresAndMovesOn() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.lesson(1, 1, 1101), 2);
        View page = PrepareSupport.page(a).getView();

        // "goodbye" is wrong on the first page, and the tip saved is 11011, the tip of the right
        // answer.
        option(page, "goodbye").performClick();
        TestServer.waitFor(() -> PrepareSupport.wrongSet().contains("11011"));
        option(page, "hello").performClick();
        // The 2500 ms idle covers the delay before the exercise moves to the next page.
        PrepareSupport.idleFor(2500);

        assertEquals(1, PrepareSupport.pageIndex(a));
        assertEquals(50, a.score);

        page = PrepareSupport.page(a).getView();
        option(page, "goodbye").performClick();
        PrepareSupport.idleFor(2500);
        assertEquals(60, a.score);
        assertEquals(2, PrepareSupport.pageIndex(a));
    }

    /**
     * Looks for the label among the four option buttons and fails with the missing label's text if
     * none shows it.
     */
    static Button option(View page, String text) {
        for (int id : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4}) {
            Button b = (Button) page.findViewById(id);
            if (text.equals(b.getText().toString())) {
                return b;
            }
        }
        throw new AssertionError("no option " + text);
    }
}
