/*
 * Drives a make-sentences page under Robolectric, opened from lesson 1103 with one exercise kept.
 * The test taps the sentence's word tiles in order and checks that "next" shows, that the score is
 * 60 and that "next" moves to page 1. It then redoes page 0 and taps a word out of order. The
 * score should drop to 50 and the activity should hold one statistic record.
 */
package com.tordezo.prepare.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordezo.prepare.PrepareSupport;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E2, make sentences: tap the words in the order of the sentence. The whole sentence scores and
 * "next" moves on; a word out of order is kept as a wrong answer of the lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseMakeSentencesFragmentTest {

    /**
     * Finds the first child of the start row whose tv_item text equals the given text and taps it.
     * It then idles 1.5 s so the page settles before the next tap, and fails with an
     * AssertionError when no tile matches.
     */
    private static void word(View page, String text) {
        ViewGroup start = (ViewGroup) page.findViewById(R.id.ll_start);
        for (int i = 0; i < start.getChildCount(); i++) {
            TextView t = (TextView) start.getChildAt(i).findViewById(R.id.tv_item);
            // Children without a tv_item are skipped, and contentEquals compares against the
            // CharSequence as it stands.
            if (t != null && text.contentEquals(t.getText())) {
                t.performClick();
                PrepareSupport.idleFor(1500);
                return;
            }
        }
        throw new AssertionError("no word " + text);
    }

    @Test
    public void sentenceInOrderScoresAndMovesOnWordOutOfOrderIsKept() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 16), 2);
        View page = PrepareSupport.page(a).getView();
        for (String w : new String[]{"My", "name", "is", "Lily."}) {
            word(page, w);
        }
        // "next" is expected to show only after all four words are in place.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_next).getVisibility());
        assertEquals(60, a.score);
        page.findViewById(R.id.tv_next).performClick();
        PrepareSupport.idleFor(100);
        assertEquals(1, PrepareSupport.pageIndex(a));

        page = PrepareSupport.redo(a, 0).getView();
        // After the redo the page starts over, so "next" is hidden again.
        assertEquals(View.GONE, page.findViewById(R.id.tv_next).getVisibility());
        // "Lily." ends the sentence, so tapping it first is the out-of-order word.
        word(page, "Lily.");
        // Exactly one statistic record should exist, and its exerciseId must be 22.
        assertTrue(a.statisticRecords.size() == 1 && a.statisticRecords.get(0).exerciseId == 22);
        assertEquals(50, a.score);
    }
}
