/*
 * Tests the lesson videos against Robolectric's media player. openVideo logs in, gives every
 * source a 60-second length and builds the video screen for a step of the lesson. playing waits
 * for the screen's private mediaPlayer to exist and play. tapPlay also gets past a mobile-data
 * dialog when one appears. The tests move the film by setting the shadow player's position, and
 * wait until the progress bar or the screen's own state has caught up. stepStatus reads the step's
 * status from the server's store, treating a missing entry as 1, and a finished step reads 3.
 */
package com.tordezo.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import com.tordezo.TestServer;
import com.tordezo.business.BizSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * B5 and B6: the lesson's videos. No real video is served: the player is Robolectric's, told the
 * film's length, and its position is driven by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class BizVideoPlayActivityTest {

    /** Opens the step's video screen from the lesson's circle, with the film's length known. */
    private static BizVideoPlayActivity openVideo(int unitId, int lessonId, int index) throws Exception {
        TestServer.logIn();
        // the film lasts a minute (the player takes the length of any source from here)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = BizSupport.openStep(unitId, lessonId, index);
        // Fails early if the chosen step is not a video step.
        assertEquals(BizVideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BizVideoPlayActivity.class, intent).setup().get();
    }

    /**
     * The screen creates its player only once playback starts, so the field is polled until it is
     * set and playing.
     */
    private static MediaPlayer playing(BizVideoPlayActivity video) throws Exception {
        TestServer.waitFor(() -> {
            MediaPlayer p = ReflectionHelpers.getField(video, "mediaPlayer");
            return p != null && p.isPlaying();
        });
        return ReflectionHelpers.getField(video, "mediaPlayer");
    }

    @Test
    public void filmQuestionPopsAtItsTimeAndRightAnswerFinishesStep() throws Exception {
        BizVideoPlayActivity video = openVideo(411, 4111, 0);
        // The screen shows a dialog on opening; its continue button starts the film.
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.tv_continue).performClick();
        MediaPlayer player = playing(video);

        // the film plays on through the question's time (20 s), each moment seen by the screen
        shadowOf(player).setCurrentPosition(19800);
        // The question dialog already exists before it shows, so the loop below can poll isShowing
        // on it.
        Dialog question = ReflectionHelpers.getField(video, "filmQuestionDialog");
        ProgressBar bar = (ProgressBar) video.findViewById(R.id.seek_bar);
        // Each pass moves the main looper 50 ms and waits until the bar reaches the player's
        // position, so every moment is seen. From 19800 ms, about four passes reach the question
        // at 20 s, and the 21000 ms guard fails the test if the question is passed by.
        while (!question.isShowing()) {
            assertTrue(player.getCurrentPosition() < 21000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            int at = player.getCurrentPosition();
            TestServer.waitFor(() -> bar.getProgress() >= at || question.isShowing());
        }
        assertFalse(player.isPlaying());
        assertEquals("Who opens the meeting?", ((TextView) question.findViewById(R.id.tx_question)).getText().toString());
        TextView optionA = (TextView) question.findViewById(R.id.tx_quz_option_a);
        assertEquals("A. Anna", optionA.getText().toString());

        // A wrong answer leaves the question open and the film paused.
        question.findViewById(R.id.tx_quz_option_b).performClick();
        TestServer.waitFor(() -> true);
        assertTrue(question.isShowing());
        optionA.performClick();
        // 500 ms gives the right answer time to close the dialog and resume the film.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(question.isShowing());
        assertTrue(player.isPlaying());
        TestServer.waitFor(() -> stepStatus("41111") == 3);
    }

    /** Taps play, and goes on past the mobile-data warning if the host's network asks for it. */
    private static MediaPlayer tapPlay(BizVideoPlayActivity video) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        video.findViewById(R.id.iv_play).performClick();
        TestServer.waitFor(() -> ReflectionHelpers.getField(video, "mediaPlayer") != null
                || ShadowDialog.getLatestDialog() != before);
        // Only a new MaterialDialog is taken as the warning; otherwise the player is simply
        // awaited.
        if (ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != before) {
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        }
        return playing(video);
    }

    private static int stepStatus(String stepId) {
        JsonObject steps = TestServer.get().store().mine(BizSupport.studentId(), "bizSteps");
        // A step with no entry reads 1, below the finished value 3.
        return steps.has(stepId) ? steps.get(stepId).getAsInt() : 1;
    }

    @Test
    public void filmTipsShowSubtitlesAndTurnTipCards() throws Exception {
        // Step index 0 of lesson 4112 is the tip film, shown in portrait with three tip pages.
        BizVideoPlayActivity video = openVideo(412, 4112, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        ViewPager tips = (ViewPager) video.findViewById(R.id.view_pager);
        TestServer.waitFor(() -> tips.getAdapter() != null);
        assertEquals(3, tips.getAdapter().getCount());
        MediaPlayer player = tapPlay(video);

        // both languages first, then English alone
        TextView en = (TextView) video.findViewById(R.id.tv_srt);
        TextView cn = (TextView) video.findViewById(R.id.tv_cn_srt);
        shadowOf(player).setCurrentPosition(1000);
        // At 1 s both the Chinese and the English subtitle show the first line.
        TestServer.waitFor(() -> "我们开始吧。议程第一项是预算。".equals(cn.getText().toString()));
        assertEquals("Let's get started. First on the agenda is the budget.", en.getText().toString());
        // The subtitle button turns the Chinese line off while English keeps updating.
        video.findViewById(R.id.btn_subtitle).performClick();
        shadowOf(player).setCurrentPosition(5000);
        TestServer.waitFor(() -> "I'll take the minutes.".equals(en.getText().toString()));
        TestServer.waitFor(() -> cn.getVisibility() == View.GONE);

        // the first tip's time turns to its card and pauses the film
        shadowOf(player).setCurrentPosition(10001);
        TestServer.waitFor(() -> !player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, tips.getCurrentItem());
    }

    @Test
    public void reviewVideoPlaysFullScreenAndFinishesStepNearItsEnd() throws Exception {
        // Index 1 is the review film, shown in landscape without a subtitle button.
        BizVideoPlayActivity video = openVideo(412, 4112, 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        assertEquals(View.GONE, video.findViewById(R.id.btn_subtitle).getVisibility());
        TestServer.waitFor(() -> ReflectionHelpers.getField(video, "videoData") != null);
        MediaPlayer player = tapPlay(video);

        shadowOf(player).setCurrentPosition(40000);
        ProgressBar bar = (ProgressBar) video.findViewById(R.id.seek_bar);
        // The bar must reach 40 s first, so the status check below follows the screen having seen
        // that position.
        TestServer.waitFor(() -> bar.getProgress() >= 40000);
        TestServer.waitFor(() -> true);
        assertTrue(stepStatus("41122") < 3);
        // The step must finish somewhere between 40 s and 53 s of the 60-second film.
        shadowOf(player).setCurrentPosition(53000);
        TestServer.waitFor(() -> stepStatus("41122") == 3);
    }
}
