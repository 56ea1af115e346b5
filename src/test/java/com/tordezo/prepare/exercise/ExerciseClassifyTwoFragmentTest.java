package com.tordezo.prepare.exercise;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.prepare.PrepareSupport;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E3: drag each word into the box of the category ("bye" words) or to a side. All words in the
 * right place score and move on; a word in the wrong place goes to the wrong-answer set.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseClassifyTwoFragmentTest {

    /** Drags the word card now on offer by (dx, dy) and lets it go. */
    private static void drag(PrepareActivity a, String word, float dx, float dy) {
        PrepareSupport.idleFor(500);
        ViewGroup layer = a.getTransferLayer();
        View card = null;
        for (int i = 0; i < layer.getChildCount(); i++) {
            View v = layer.getChildAt(i);
            TextView t = (TextView) v.findViewById(R.id.fm_e_ct_tv_word);
            if (t != null && v.isEnabled() && word.contentEquals(t.getText())) {
                card = v;
            }
        }
        if (card == null) {
            throw new AssertionError("no card " + word);
        }
        long t = SystemClock.uptimeMillis();
        float[][] steps = {{0, 0}, {dx, dy}, {dx, dy}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], steps[i][0], steps[i][1], 0);
            card.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void rightPlacesScoreAndMoveOnWrongPlaceIsRecorded() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 9), 2);
        drag(a, "bye", 0, 2000);
        drag(a, "name", -2000, 0);
        PrepareSupport.idleFor(1500);
        assertEquals(60, a.score);
        assertEquals(1, PrepareSupport.pageIndex(a));

        PrepareSupport.redo(a, 0);
        drag(a, "bye", -2000, 0);
        TestServer.waitFor(() -> PrepareSupport.wrongSet().contains("11032"));
        assertEquals(50, a.score);
    }

    @Test
    public void aSideWordDroppedOnTheLeftBoxMovesOnByOneWord() throws Exception {
        // "name" (a side word) comes first; on the left box it still reaches the right one.
        JsonObject lesson = Store.find(TestServer.get().store().array("prepareLessons"), "id", "1103");
        JsonObject exercise = Store.find(lesson.getAsJsonArray("exercises"), "id", "36");
        for (String k : new String[]{"contents", "answers"}) {
            JsonArray v = exercise.getAsJsonArray(k);
            v.add(v.remove(0));
        }
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 9), 2);
        drag(a, "name", -40, 0);
        drag(a, "bye", 0, 2000);
        PrepareSupport.idleFor(1500);
        assertEquals(60, a.score);
        assertEquals(1, PrepareSupport.pageIndex(a));
    }
}
