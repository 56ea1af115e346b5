/*
 * Tests the lesson's exercise pager of six pages: choose a word, listen and choose, build a
 * sentence, sort word cards, match cards, and the grading page. Setup removes entry 41116 from the
 * student's bizSteps, so any later entry there comes from this run. Each helper moves the pager to
 * its page and drives it with taps, raw touch events or main-looper time, in page order. A run
 * with every answer right gives grade A and stores 3 for the step. With wrong tries in two
 * exercises, a wrong first word and a card sorted the wrong way, the grade drops to C.
 */
package com.tordezo.business.activity;

import static com.tordezo.business.BizStepSupport.start;
import static com.tordezo.business.BizStepSupport.tapStep;
import static com.tordezo.business.BizStepSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.business.BizStepSupport;
import com.tordezo.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * B11: the lesson's exercise set (E1 choose, E2 build a sentence from tiles, E3 drag words into
 * categories, E4 memory match), graded at the end, the step then done on the server; sharing the
 * grade is delivered by the share stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BizExerciseActivityTest {
    private BizExerciseActivity exercises;
    private ViewPager pager;

    @Before
    public void openExercises() throws Exception {
        BizStepSupport.allowMedia();
        // The same JsonObject is read later by the first test, so removing 41116 here lets its
        // wait see the entry come back only when the server marks the step done.
        JsonObject steps = TestServer.get().store().mine("10001", "bizSteps");
        synchronized (TestServer.get().store()) {
            steps.remove("41116");
        }
        exercises = start(BizExerciseActivity.class, tapStep(9));
        pager = (ViewPager) exercises.findViewById(R.id.biz_ex_page);
        // The adapter is set only once the exercises have loaded, so its count is checked after
        // this wait.
        TestServer.waitFor(() -> pager.getAdapter() != null);
        assertEquals(6, pager.getAdapter().getCount());
    }

    private View page(int i) {
        // After setCurrentItem, 300 ms of looper time lets the pager settle so the page's fragment
        // has a view to return.
        pager.setCurrentItem(i);
        idle(300);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void chooseWord(String word) {
        text(page(0), word).performClick();
    }

    private void listenAndChoose() {
        text(page(1), "A. He takes the minutes").performClick();
    }

    private void buildSentence() {
        View page = page(2);
        for (String word : "Ben takes the minutes".split(" ")) {
            text(page.findViewById(R.id.ll_start), word).performClick();
            // Each tile tap gets 1.5 s of main-looper time, so what the tap schedules runs before
            // the next word is chosen.
            idle(1500);
        }
    }

    /** Drags each word card up (to the category) or down (not in it). */
    private void sortWords(String... up) {
        page(3);
        java.util.List<String> ups = java.util.Arrays.asList(up);
        for (String word : new String[]{"manager", "agenda", "assistant"}) {
            View card = card(word);
            // An offset of 5000 px carries a card far past either edge: negative drops it up on
            // the category, positive drops it below as not belonging.
            float dy = ups.contains(word) ? -5000 : 5000;
            long t = SystemClock.uptimeMillis();
            // Down, move and up go straight to the card with one timestamp, so the card's own
            // touch handling sees a complete drag with no fling timing.
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
            // A second of looper time per card lets the drop finish before the next card is found.
            idle(1000);
        }
    }

    /** The last word card of the sort exercise showing this word. */
    private View card(String word) {
        // The one-element array lets the recursive find write its result; each later match
        // overwrites it, so the last card in traversal order is returned.
        View[] found = new View[1];
        find(exercises.findViewById(R.id.view_transfer_layer), word, found);
        if (found[0] == null) {
            throw new AssertionError("no card " + word);
        }
        return found[0];
    }

    private static void find(View v, String word, View[] found) {
        // Cards are recognised by the simple class name WordOptionView and the text of their
        // fm_e_ct_tv_word view; other views are only searched through.
        if (v.getClass().getSimpleName().equals("WordOptionView")
                && word.equals(((TextView) v.findViewById(R.id.fm_e_ct_tv_word)).getText().toString())) {
            found[0] = v;
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), word, found);
            }
        }
    }

    /** Waits out the look time, then turns each pair. */
    private void matchCards() {
        View page = page(4);
        // Ten seconds of looper time pass before any card is turned, covering the time the cards
        // are shown face up.
        idle(10000);
        int[] words = {R.id.tv_01, R.id.tv_02, R.id.tv_03, R.id.tv_04};
        int[] turns = {R.id.tv_click_turn_01, R.id.tv_click_turn_02, R.id.tv_click_turn_03, R.id.tv_click_turn_04};
        boolean[] done = new boolean[4];
        for (int i = 0; i < 4; i++) {
            if (done[i]) {
                continue;
            }
            // Each word view's tag holds its partner's text; the inner loop turns i and the j
            // whose text equals it. If tv_01's tag matches tv_03's text, turn_01 then turn_03 are
            // tapped and both marked done, so tv_03 is skipped later.
            Object partner = page.findViewById(words[i]).getTag();
            for (int j = i + 1; j < 4; j++) {
                if (((TextView) page.findViewById(words[j])).getText().toString().equals(partner)) {
                    page.findViewById(turns[i]).performClick();
                    idle(500);
                    page.findViewById(turns[j]).performClick();
                    idle(1000);
                    done[i] = done[j] = true;
                }
            }
        }
    }

    private PopupWindow grade() throws Exception {
        page(5).findViewById(R.id.biz_click_to_get_score).performClick();
        // The grade appears in a popup window, found through the shadow application once it
        // exists.
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String gradeShown(PopupWindow popup) {
        return ((TextView) popup.getContentView().findViewById(R.id.biz_complete_tv_en)).getText().toString();
    }

    @Test
    public void allRightGivesAAndTheStepIsDone() throws Exception {
        chooseWord("agenda");
        listenAndChoose();
        buildSentence();
        sortWords("manager", "assistant");
        matchCards();
        PopupWindow popup = grade();

        assertEquals(exercises.getString(R.string.biz_score_en_a), gradeShown(popup));
        // The step is reported to the server asynchronously, so the test waits for 41116 to
        // reappear (it was removed in setup), then expects 3.
        TestServer.waitFor(() -> TestServer.get().store().mine("10001", "bizSteps").has("41116"));
        assertEquals(3, TestServer.get().store().mine("10001", "bizSteps").get("41116").getAsInt());

        popup.getContentView().findViewById(R.id.biz_click_to_share_score).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Tapping the share entry in the menu dialog must end in the share_success toast, which is
        // awaited because it may come later.
        menu.findViewById(R.id.share_wechat).performClick();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(exercises.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongTryCostsThatExercisesPoint() throws Exception {
        chooseWord("minutes");
        chooseWord("agenda");
        listenAndChoose();
        buildSentence();
        sortWords("manager");
        matchCards();

        // Two of the exercises had a wrong try, so the grade is C instead of A.
        assertEquals(exercises.getString(R.string.biz_score_en_c), gradeShown(grade()));
    }
}
