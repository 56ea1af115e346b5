/*
 * Drives a question page whose microphone control is held and released, with Robolectric shadows
 * for the media player, audio recorder and speech recognizer. setUp gives the test audio path a
 * clip length, feeds the recorder silence and registers a recognition service for the platform to
 * find. read() presses and releases the mic, then waits until a new recognizer has been started
 * with an intent. The tests then fire an error or results on that recognizer. The second test
 * removes an exercise's audios from the stub server's store before the page loads.
 */
package com.tordezo.prepare.exercise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.PrepareSupport;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * E6: hear the question, hold the microphone and read the answer aloud. The recording goes to the
 * speech recognizer; a failed reading asks to try again, a good one shows "next", and "next"
 * scores and moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseQuestionFragmentTest {

    /**
     * Both question audios in the first test point at this path, which setUp registers with the
     * shadow media player.
     */
    private static final String AUDIO = "/tmp/prepare-question.wav";

    @Before
    public void setUp() {
        // MediaInfo(500, 0) is a 500 ms clip with no preparation delay, so playback ends half a
        // second after it starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(500, 0));
        // A microphone that gives silence in real time, and a recognition service on the phone.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // The service needs no code: it only has to be in the package manager with the
        // RecognitionService interface filter.
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(MyApplication.getInstance().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(MyApplication.getInstance().getPackageManager())
                .addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /**
     * Presses and releases the mic at (1, 1). After each event it sleeps 200 ms of real time and
     * idles the looper 100 ms, so the recording thread runs between press and release.
     */
    private static void read(View mic) throws Exception {
        SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
            mic.dispatchTouchEvent(e);
            e.recycle();
            Thread.sleep(200);
            PrepareSupport.idleFor(100);
        }
        // Comparing against the recognizer held before makes the second read wait for a fresh
        // recognizer, not reuse the first one.
        com.tordezo.TestServer.waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != before
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
    }

    @Test
    public void failedReadingAsksAgainGoodReadingScoresAndMovesOn() throws Exception {
        LessonDetailEntity d = PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 11);
        // Both audio slots use the registered 500 ms clip.
        d.exercises.get(0).localAudios[0] = AUDIO;
        d.exercises.get(0).localAudios[1] = AUDIO;
        PrepareActivity a = PrepareSupport.open(d, 2);
        // The 1 s idle covers the 500 ms clip, so the page reaches its microphone step,
        // rl_progress.
        PrepareSupport.idleFor(1000);
        View page = PrepareSupport.page(a).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_progress).getVisibility());

        read(page.findViewById(R.id.mic_progress));
        // A network error on the recognizer should bring the retry toast and leave "next" hidden.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        PrepareSupport.idleFor(100);
        assertEquals("评测失败，请再读一次", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.tv_next).getVisibility());

        read(page.findViewById(R.id.mic_progress));
        Bundle results = new Bundle();
        // Two candidate transcripts are delivered; any result should be enough to show "next".
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("my name is lily", "my name is lilly")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        PrepareSupport.idleFor(100);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_next).getVisibility());
        page.findViewById(R.id.tv_next).performClick();
        PrepareSupport.idleFor(100);
        // The score is checked only after "next" is tapped, which is what scores 60 and moves to
        // page 1.
        assertEquals(60, a.score);
        assertEquals(1, PrepareSupport.pageIndex(a));
    }

    @Test
    public void aQuestionWithoutAudioGoesOnAsIfItsAudioHadEnded() throws Exception {
        // Edits the stored lesson 1103 on the stub server, dropping the audios of exercise id 38,
        // before the page is opened.
        JsonObject lesson = Store.find(TestServer.get().store().array("prepareLessons"), "id", "1103");
        Store.find(lesson.getAsJsonArray("exercises"), "id", "38").remove("audios");
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 11), 2);
        PrepareSupport.idleFor(1000);
        View page = PrepareSupport.page(a).getView();
        // Even without audio, the page shows rl_right and rl_progress after a 1 s idle.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_right).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_progress).getVisibility());
    }
}
