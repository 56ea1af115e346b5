/*
 * Tests PrepareActivity in the three modes that PrepareSupport.open selects with its second
 * argument: 0 for the video, 1 for the tips and 2 for the exercises. The tests click views and
 * advance the clock with PrepareSupport.idleFor. They poll with TestServer.waitFor for results
 * that arrive later: subtitles, dialogs, toasts and report requests counted by the server. The
 * score is read straight from the activity's field.
 */
package com.tordezo.prepare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tordezo.TestServer;
import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.PrepareSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * P4 the explanation video with its tip pages and subtitles, P5 the knowledge-point tips, and
 * P6 the exercises ending in the result dialog with share and the way to the wrong-answer set.
 */
@RunWith(RobolectricTestRunner.class)
public class PrepareActivityTest {

    @Test
    public void videoPlaysWithSubtitlesAndTipPages() throws Exception {
        // No video file is served: the host's player is told the clip lasts four seconds.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Lesson 1101 in video mode has four tip pages beside the player.
        PrepareActivity a = PrepareSupport.open(PrepareSupport.lesson(1, 1, 1101), 0);
        assertEquals("Lesson 1", ((TextView) a.findViewById(R.id.tvtitle)).getText().toString());
        ViewPager tips = (ViewPager) a.findViewById(R.id.view_pager);
        assertEquals(4, tips.getAdapter().getCount());

        // Playback only starts after the warning's positive button is clicked.
        a.findViewById(R.id.iv_play).performClick();
        // Off Wi-Fi (the host's network is mobile data) the size warning comes first.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Each poll advances the clock by 50 ms, so the four-second clip moves forward until its
        // first caption appears. That caption is shown on two lines.
        final TextView srt = (TextView) a.findViewById(R.id.tv_srt);
        TestServer.waitFor(() -> {
            PrepareSupport.idleFor(50);
            return srt.getText().toString().startsWith("Hello!");
        });
        assertTrue(srt.getText().toString().contains("\n"));

        // After the English-only choice, a later caption shows as the single line "Goodbye!".
        a.findViewById(R.id.btn_subtitle).performClick();
        a.findViewById(R.id.btn_english).performClick();
        TestServer.waitFor(() -> {
            PrepareSupport.idleFor(50);
            return srt.getText().toString().equals("Goodbye!");
        });
        // the tip pages follow the playback too
        TestServer.waitFor(() -> {
            PrepareSupport.idleFor(50);
            return tips.getCurrentItem() >= 1;
        });
    }

    @Test
    public void tipsEndWithBonusAndFinish() throws Exception {
        // Lesson 1101 in tips mode has three pages. Reaching the last one (index 2) and idling 500
        // ms adds a 20 point bonus to the score.
        PrepareActivity a = PrepareSupport.open(PrepareSupport.lesson(1, 1, 1101), 1);
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        int before = a.score;
        pager.setCurrentItem(2);
        PrepareSupport.idleFor(500);
        assertEquals(before + 20, a.score);

        pager.findViewById(R.id.btn_start).performClick();
        assertTrue(a.isFinishing());
        // the tip page's "done" value goes back to the opener
        assertEquals(2, shadowOf(a).getResultCode());
    }

    /**
     * Opens lesson 1102 in exercise mode and clicks whichever of the two buttons shows "name",
     * finding it by its text. It waits 2500 ms for the page to move on, then presses the finish
     * button and idles so the result dialog is on screen for the caller.
     */
    private PrepareActivity answerAll() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.lesson(1, 1, 1102), 2);
        View page = PrepareSupport.page(a).getView();
        for (int id : new int[]{R.id.btn_1, R.id.btn_2}) {
            if ("name".contentEquals(((TextView) page.findViewById(id)).getText())) {
                page.findViewById(id).performClick();
            }
        }
        PrepareSupport.idleFor(2500);
        PrepareSupport.page(a).getView().findViewById(R.id.beforefinishbtn).performClick();
        PrepareSupport.idleFor(100);
        return a;
    }

    @Test
    public void finishedLessonShowsGradeAndOpensWrongSet() throws Exception {
        // The count is taken before the lesson is played, so the later wait passes only on a new
        // prepareStatus request from this lesson.
        int reports = TestServer.get().hits("V1/SmiledailyApi/prepareStatus");
        PrepareActivity a = answerAll();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.textView_tip);
        assertEquals("Satisfactory", ((TextView) dialog).getText().toString());
        TestServer.waitFor(() -> TestServer.get().hits("V1/SmiledailyApi/prepareStatus") > reports);

        // The dialog's button starts the wrong-answer set and finishes the lesson.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_show).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WrongTitleSetActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareToWeChatTellsItIsShared() throws Exception {
        answerAll();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast must match the app's share_success string after the WeChat share button is
        // clicked.
        assertEquals(PrepareSupport.string(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithUnansweredExerciseAsksFirst() throws Exception {
        // Back with an exercise unanswered shows a dialog instead of finishing; only its negative
        // button ends the activity.
        PrepareActivity a = PrepareSupport.open(PrepareSupport.lesson(1, 1, 1102), 2);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(a.isFinishing());
    }
}
