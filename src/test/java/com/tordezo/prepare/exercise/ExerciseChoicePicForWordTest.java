package com.tordezo.prepare.exercise;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.tordezo.TestServer;
import com.tordezo.prepare.PrepareSupport;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E1, picture choice: tap the picture of the word shown. All words right score and move on; a
 * wrong picture sends the word to the wrong-answer set.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseChoicePicForWordTest {

    private static final int[] PICS = {R.id.iv_01, R.id.iv_02, R.id.iv_03, R.id.iv_04};

    /** The picture of the word (right) or of another word (wrong). */
    private static View picture(View page, boolean right) {
        String word = ((TextView) page.findViewById(R.id.tv_word)).getText().toString();
        for (int id : PICS) {
            View v = page.findViewById(id);
            if (v.getVisibility() == View.VISIBLE && v.isEnabled() && word.equals(v.getTag()) == right) {
                return v;
            }
        }
        throw new AssertionError("no picture for " + word);
    }

    @Test
    public void rightPicturesScoreAndMoveOnWrongIsRecorded() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 3), 2);
        View page = PrepareSupport.page(a).getView();
        picture(page, true).performClick();
        picture(page, true).performClick();
        PrepareSupport.idleFor(2500);
        assertEquals(60, a.score);
        assertEquals(1, PrepareSupport.pageIndex(a));

        page = PrepareSupport.redo(a, 0).getView();
        String tip = "name".contentEquals(((TextView) page.findViewById(R.id.tv_word)).getText()) ? "11031" : "11032";
        picture(page, false).performClick();
        TestServer.waitFor(() -> PrepareSupport.wrongSet().contains(tip));
        assertEquals(50, a.score);
    }
}
