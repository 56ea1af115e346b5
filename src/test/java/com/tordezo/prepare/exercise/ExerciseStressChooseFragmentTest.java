package com.tordezo.prepare.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.view.View;

import com.tordezo.TestServer;
import com.tordezo.audio.CacheManager;
import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.PrepareSupport;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/**
 * E1, stress: after the word's audio loads, tap the option with the right stress. It scores and
 * moves on; the other option goes to the wrong-answer set.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseStressChooseFragmentTest {

    private static PrepareActivity open() throws Exception {
        LessonDetailEntity d = PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 15);
        File cached = new File(CacheManager.getAudioCacheDir(), CacheManager.md5(d.exercises.get(0).audio));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(cached.getPath()),
                MediaFormat.createAudioFormat("audio/raw", 16000, 1), new byte[8192]);
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // The downloaded file decodes as 4096 silent samples of raw audio for the waveform, but
        // does not play: Robolectric does not draw the screen, and the waveform animation that
        // starts with the sound needs the bar heights its first drawing computes.
        ShadowMediaPlayer.addException(DataSource.toDataSource(cached.getPath()), new IOException("not played"));
        PrepareActivity a = PrepareSupport.open(d, 2);
        TestServer.waitFor(() -> PrepareSupport.page(a).getView().findViewById(R.id.play_audio).isClickable());
        return a;
    }

    @Test
    public void rightStressScoresAndMovesOn() throws Exception {
        PrepareActivity a = open();
        PrepareSupport.page(a).getView().findViewById(R.id.tv_option_a).performClick();
        PrepareSupport.idleFor(2500);
        assertEquals(60, a.score);
        assertEquals(1, PrepareSupport.pageIndex(a));
    }

    /**
     * The word's sound did not play when the page opened, so its wave never started moving; a
     * tap on the wave plays it now, and the wave takes the next tap once it ends.
     */
    @Test
    public void tapOnTheWavePlaysTheWordAgain() throws Exception {
        PrepareActivity a = open();
        View wave = PrepareSupport.page(a).getView().findViewById(R.id.play_audio);
        // From here the sound opens, as a half-second clip.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        wave.performClick();
        assertFalse(wave.isClickable());
        PrepareSupport.idleFor(1000);
        assertTrue(wave.isClickable());
    }

    @Test
    public void wrongStressIsRecordedAndMovesOn() throws Exception {
        PrepareActivity a = open();
        PrepareSupport.page(a).getView().findViewById(R.id.tv_option_b).performClick();
        TestServer.waitFor(() -> PrepareSupport.wrongSet().contains("11031"));
        PrepareSupport.idleFor(2500);
        assertEquals(50, a.score);
        assertEquals(1, PrepareSupport.pageIndex(a));
    }
}
