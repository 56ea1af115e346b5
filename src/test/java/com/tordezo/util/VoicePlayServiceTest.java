/*
 * Drives VoicePlayer.play against a VoicePlayService built by Robolectric and records the order of
 * the callbacks the player sends to its ViewHost. Each play queues a start-service intent, and
 * deliver hands that intent to the service controller and runs the main looper. ShadowMediaPlayer
 * media info gives each path a 1000 ms duration and a preparation delay, so advancing the looper
 * clock plays a clip to its end. The tests cover a clip that completes, repeated taps while a clip
 * prepares, and an empty path.
 */
package com.tordezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tordezo.ui.ViewHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The voice playback service (VoicePlayService), driven through VoicePlayer as the screens
 * drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayServiceTest {
    /**
     * Callbacks in arrival order, shared by every host a test creates; each test compares its
     * toString with the expected sequence.
     */
    private final List<String> events = new ArrayList<String>();

    /**
     * Each call makes a new host, but all of them append to the same events list, so one list
     * shows the callbacks from several taps interleaved.
     */
    private ViewHost host() {
        return new ViewHost(RuntimeEnvironment.getApplication()) {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onPrepared() {
                events.add("prepared");
            }

            @Override
            public void onComplete(int mode) {
                events.add("mode " + mode);
            }

            @Override
            public boolean onError(int command, String content) {
                events.add("error " + command);
                return true;
            }
        };
    }

    /** Hands the command VoicePlayer started to the running service. */
    private void deliver(ServiceController<VoicePlayService> service) {
        // Takes the oldest queued start intent, so each play must be followed by exactly one
        // deliver before the next play for commands and taps to stay paired.
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.withIntent(command).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsAClipToItsEndThenStops() {
        // MediaInfo(1000, 0) means a 1000 ms clip that finishes preparing without delay, so
        // "prepared" arrives during deliver.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/clip.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<VoicePlayService> service = Robolectric.buildService(VoicePlayService.class).create();
        VoicePlayer.getInstance(RuntimeEnvironment.getApplication()).play("/sdcard/clip.mp3", host());
        deliver(service);
        assertTrue(VoicePlayService.isPlaying());
        assertEquals(VoicePlayer.STATE_PLAYING, VoicePlayer.getInstance(RuntimeEnvironment.getApplication()).getPlayState());

        // Two seconds passes the 1000 ms end of the clip, so completion reports STATE_IDLE and the
        // service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[start, prepared, mode " + VoicePlayer.STATE_IDLE + "]", events.toString());
        assertFalse(VoicePlayService.isPlaying());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aClipStoppedWhilePreparingPlaysOnTheNextTap() {
        // A 500 ms preparation delay keeps the first tap in STATE_LOADING, because no clock time
        // passes during deliver.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/slow.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 500));
        ServiceController<VoicePlayService> service = Robolectric.buildService(VoicePlayService.class).create();
        VoicePlayer voice = VoicePlayer.getInstance(RuntimeEnvironment.getApplication());
        voice.play("/sdcard/slow.mp3", host());
        deliver(service);
        assertEquals(VoicePlayer.STATE_LOADING, voice.getPlayState());

        voice.play("/sdcard/slow.mp3", host());
        deliver(service);
        voice.play("/sdcard/slow.mp3", host());
        deliver(service);
        // 600 ms exceeds the 500 ms delay started by the third tap, so only that preparation
        // completes and adds "prepared".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The second tap stops the clip; the third prepares it again and its host hears so.
        assertEquals("[start, mode " + VoicePlayer.STATE_PLAYING + ", start, mode " + VoicePlayer.STATE_PAUSED
                + ", start, prepared]", events.toString());
        // The clip plays to its end, so the service's static flags say nothing plays for later tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void anEmptySourceIsReportedAsNotFound() {
        ServiceController<VoicePlayService> service = Robolectric.buildService(VoicePlayService.class).create();
        // No media info is registered and the path is empty; the expected result is onComplete
        // with ERROR_NOT_FOUND followed by onError with the same code.
        VoicePlayer.getInstance(RuntimeEnvironment.getApplication()).play("", host());
        deliver(service);
        assertEquals("[mode " + VoicePlayer.ERROR_NOT_FOUND + ", error " + VoicePlayer.ERROR_NOT_FOUND + "]", events.toString());
    }
}
