package com.tordezo.prepare.exercise;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.tordezo.prepare.PrepareSupport;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E1, listen and choose one of four: the right word scores and moves on; a wrong word keeps the
 * page open, and the right word after it moves on without a score.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseListenChooseFourFragmentTest {

    private static Button option(View page, String text) {
        for (int id : new int[]{R.id.btn_01, R.id.btn_02, R.id.btn_03, R.id.btn_04}) {
            Button b = (Button) page.findViewById(id);
            if (text.contentEquals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no option " + text);
    }

    @Test
    public void rightScoresAndMovesOnWrongStaysAndCostsTheScore() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 8), 2);
        option(PrepareSupport.page(a).getView(), "bye").performClick();
        PrepareSupport.idleFor(2500);
        assertEquals(60, a.score);
        assertEquals(1, PrepareSupport.pageIndex(a));

        View page = PrepareSupport.redo(a, 0).getView();
        option(page, "name").performClick();
        PrepareSupport.idleFor(2500);
        assertEquals(0, PrepareSupport.pageIndex(a));
        option(page, "bye").performClick();
        PrepareSupport.idleFor(2500);
        assertEquals(50, a.score);
        assertEquals(1, PrepareSupport.pageIndex(a));
    }
}
