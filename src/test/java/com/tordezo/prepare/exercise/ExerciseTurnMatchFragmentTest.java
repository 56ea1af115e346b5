/*
 * Plays a memory-match page from lesson 1103. The test waits past the opening showing and turns
 * two cards from different pairs, expecting key "11032" in the wrong-answer set. It then turns all
 * four pairs and checks "next", a score of 60 and the move to page 1. FACES and BACKS are parallel
 * arrays: card i shows its text in FACES[i] and is turned by clicking BACKS[i].
 */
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
 * E4: memory match. The cards show for 8 seconds and turn face down; a pair that does not match
 * goes to the wrong-answer set and turns back; all pairs found within ten tries score full.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseTurnMatchFragmentTest {

    /**
     * The order of FACES must match BACKS index by index, or turn() clicks the wrong card.
     */
    private static final int[] FACES = {R.id.tv_01, R.id.tv_02, R.id.tv_03, R.id.tv_04, R.id.tv_05, R.id.tv_06, R.id.tv_07, R.id.tv_08};
    private static final int[] BACKS = {R.id.tv_click_turn_01, R.id.tv_click_turn_02, R.id.tv_click_turn_03, R.id.tv_click_turn_04,
            R.id.tv_click_turn_05, R.id.tv_click_turn_06, R.id.tv_click_turn_07, R.id.tv_click_turn_08};

    /** Turns over the face-down card that shows this text. */
    private static void turn(View page, String text) {
        // Walks the faces in order, clicks the back at the first index whose text matches, and
        // idles 700 ms for the turn. It throws an AssertionError when no card shows the text.
        for (int i = 0; i < FACES.length; i++) {
            if (text.contentEquals(((TextView) page.findViewById(FACES[i])).getText())) {
                page.findViewById(BACKS[i]).performClick();
                PrepareSupport.idleFor(700);
                return;
            }
        }
        throw new AssertionError("no card " + text);
    }

    @Test
    public void mismatchIsRecordedAllPairsScoreAndMoveOn() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 18), 2);
        View page = PrepareSupport.page(a).getView();
        // 9 s is longer than the 8 s showing, so the face-down backs are visible and clickable.
        PrepareSupport.idleFor(9000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_click_turn_01).getVisibility());

        // "名字" and "再见" belong to different pairs, so this try is a mismatch.
        turn(page, "名字");
        turn(page, "再见");
        TestServer.waitFor(() -> PrepareSupport.wrongSet().contains("11032"));
        // The 2 s idle lets the mismatched cards turn back before pairs are turned.
        PrepareSupport.idleFor(2000);

        // Each row is one matching pair, turned back to back. That makes five tries in all with
        // the earlier miss.
        String[][] pairs = {{"name", "名字"}, {"bye", "再见"}, {"hello", "你好"}, {"yes", "是的"}};
        for (String[] pair : pairs) {
            turn(page, pair[0]);
            turn(page, pair[1]);
        }
        // "next" shows only once the fourth pair is found.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_next).getVisibility());
        assertEquals(60, a.score);
        page.findViewById(R.id.tv_next).performClick();
        PrepareSupport.idleFor(100);
        assertEquals(1, PrepareSupport.pageIndex(a));
    }
}
