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
 * E2, word puzzle: judge each sentence true or false; every right judgement uncovers a piece.
 * All right score and move on; a wrong judgement goes to the wrong-answer set.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseJigsawFragmentTest {

    @Test
    public void rightJudgementsScoreAndMoveOnWrongIsRecorded() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 13), 2);
        View page = PrepareSupport.page(a).getView();
        page.findViewById(R.id.cardview_true_txt).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_01).getVisibility());
        page.findViewById(R.id.cardview_false_txt).performClick();
        PrepareSupport.idleFor(2500);
        assertEquals(60, a.score);
        assertEquals(1, PrepareSupport.pageIndex(a));

        page = PrepareSupport.redo(a, 0).getView();
        page.findViewById(R.id.cardview_false_txt).performClick();
        TestServer.waitFor(() -> PrepareSupport.wrongSet().contains("11031"));
        assertEquals(50, a.score);
    }
}
