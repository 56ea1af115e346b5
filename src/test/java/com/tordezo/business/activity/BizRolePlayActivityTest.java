package com.tordezo.business.activity;

import static com.tordezo.business.BizStepSupport.start;
import static com.tordezo.business.BizStepSupport.tapStep;
import static com.tordezo.business.BizStepSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.business.BizStepSupport;
import com.tordezo.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * B9: the role-play step shows the dialogue's two roles (Anna speaks first, then Ben). Anna's part
 * opens ready to record: record, stop, then Ben's line plays. Ben's part opens ready to listen:
 * Anna's line plays, then his own is recorded until he stops. The step is going on once opened
 * and done once both parts are played.
 */
@RunWith(RobolectricTestRunner.class)
public class BizRolePlayActivityTest {
    private BizChooseRoleActivity roles;

    @Before
    public void openRoles() throws Exception {
        synchronized (TestServer.get().store()) {
            TestServer.get().store().mine("10001", "bizSteps").remove("41114");
        }
        roles = start(BizChooseRoleActivity.class, tapStep(4));
        TestServer.waitFor(() -> text(roles.getWindow().getDecorView(), "Ben") != null);
    }

    private static int step() {
        synchronized (TestServer.get().store()) {
            com.google.gson.JsonElement e = TestServer.get().store().mine("10001", "bizSteps").get("41114");
            return e == null ? 0 : e.getAsInt();
        }
    }

    /** Taps a role and opens its part; the start and stop tones last 0.3 s, the dialogue 20 s. */
    private BizRolePlayActivity openPart(int role) {
        String raw = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        Set<DataSource> tones = new HashSet<>(Arrays.asList(DataSource.toDataSource(raw + R.raw.biz_start_record),
                DataSource.toDataSource(raw + R.raw.biz_stop_record)));
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(tones.contains(s) ? 300 : 20000, 0));
        roles.findViewById(role).performClick();
        Intent part = BizStepSupport.next();
        assertEquals(BizRolePlayActivity.class.getName(), part.getComponent().getClassName());
        // The line list's smooth scroll re-posts itself each frame while it can't bring the last
        // line to the top; frames follow the clock here, as on a phone.
        ShadowChoreographer.setPaused(true);
        return start(BizRolePlayActivity.class, part);
    }

    /** Lets time pass on the screen, a little at a time, until done. */
    private static void playUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static String hint(BizRolePlayActivity play) {
        return ((TextView) play.findViewById(R.id.role_play_bottom_text)).getText().toString();
    }

    /** Records from the start tone's end until the stop button is tapped. */
    private static void recordLine(BizRolePlayActivity play) throws Exception {
        View stop = play.findViewById(R.id.button_recording);
        playUntil(() -> stop.getVisibility() == View.VISIBLE && stop.isEnabled());
        assertEquals(play.getString(R.string.click_to_over_record), hint(play));
        stop.performClick();
    }

    @Test
    public void eachRoleRecordsItsLineAndListensToTheOther() throws Exception {
        TestServer.waitFor(() -> step() == 2);

        BizRolePlayActivity anna = openPart(R.id.role_top);
        assertEquals(anna.getString(R.string.click_to_record), hint(anna));
        anna.findViewById(R.id.button_record_default).performClick();
        recordLine(anna);
        assertEquals(anna.getString(R.string.click_to_listen), hint(anna));
        playUntil(anna::isFinishing);
        TestServer.waitFor(() -> roles.findViewById(R.id.part_one_redo).getVisibility() == View.VISIBLE);
        assertEquals(2, step());

        BizRolePlayActivity ben = openPart(R.id.role_bottom);
        assertEquals(ben.getString(R.string.click_to_listen), hint(ben));
        ben.findViewById(R.id.button_listen_default).performClick();
        recordLine(ben);
        playUntil(ben::isFinishing);
        TestServer.waitFor(() -> step() == 3);
        assertEquals(View.VISIBLE, roles.findViewById(R.id.part_two_redo).getVisibility());
    }

    /**
     * Ben plays his part, then taps its listen button: Anna's line plays from the dialogue. The
     * headphones are unplugged meanwhile: the pause popup shows and the dialogue stops, so Ben's
     * line does not come up; "go on" plays on to it.
     */
    @Test
    public void unpluggingTheHeadphonesStopsTheDialogueUntilGoOn() throws Exception {
        BizRolePlayActivity ben = openPart(R.id.role_bottom);
        ben.findViewById(R.id.button_listen_default).performClick();
        recordLine(ben);
        playUntil(ben::isFinishing);
        TestServer.waitFor(() -> roles.findViewById(R.id.part_two_listen).getVisibility() == View.VISIBLE);
        roles.findViewById(R.id.part_two_listen).performClick();
        BizRolePlayActivity listen = start(BizRolePlayActivity.class, BizStepSupport.next());
        ListView lines = (ListView) listen.findViewById(R.id.role_list);
        // a second into Anna's line (4.2 s long) ...
        long playing = SystemClock.uptimeMillis() + 1000;
        playUntil(() -> lines.getAdapter() != null && SystemClock.uptimeMillis() >= playing);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        long later = SystemClock.uptimeMillis() + 8000;
        playUntil(() -> SystemClock.uptimeMillis() >= later);
        PopupWindow pause = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pause.isShowing());
        // ... and eight seconds later still the list's header and Anna's line only
        assertEquals(2, lines.getCount());

        pause.getContentView().findViewById(R.id.role_play_pause_go_on).performClick();
        playUntil(() -> lines.getCount() == 3);
        assertFalse(pause.isShowing());
    }

    /**
     * Anna's part of a three-line dialogue: her first recording runs to its time, and she pauses
     * as the dialogue moves on to Ben's line, then goes on.
     */
    @Test
    public void aPauseAsARecordingEndsOnTimeKeepsTheNextRecording() throws Exception {
        JsonArray lines = BizStepSupport.lesson().getAsJsonArray("roleplay").get(0).getAsJsonObject().getAsJsonArray("list");
        JsonObject third = lines.get(0).getAsJsonObject().deepCopy();
        third.addProperty("start_time", 8000);
        synchronized (TestServer.get().store()) {
            lines.add(third);
        }
        try {
            roles = start(BizChooseRoleActivity.class, tapStep(4));
            TestServer.waitFor(() -> text(roles.getWindow().getDecorView(), "Ben") != null);
            BizRolePlayActivity anna = openPart(R.id.role_top);
            anna.findViewById(R.id.button_record_default).performClick();
            View listening = anna.findViewById(R.id.button_listening);
            // Robolectric's window never tells the clock it is shown, so the clock does not tick by
            // itself; its ticks come from here until the recording's time is up.
            Chronometer clock = (Chronometer) anna.findViewById(R.id.chronometer);
            playUntil(() -> {
                clock.getOnChronometerTickListener().onChronometerTick(clock);
                return listening.getVisibility() == View.VISIBLE;
            });
            anna.findViewById(R.id.biz_role_play_pause).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.role_play_pause_go_on).performClick();
            // Ben's line plays, then her last line records and the timer blinks.
            View timer = anna.findViewById(R.id.timer_icon_role_play);
            playUntil(() -> timer.getAnimation() != null);
        } finally {
            synchronized (TestServer.get().store()) {
                lines.remove(2);
            }
        }
    }
}
