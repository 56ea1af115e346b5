/*
 * Walks the key-word step through both of its words and checks that the server records the step as
 * finished. Every sound is given a one-second length, so each listen, beep and recording ends as
 * runUntil advances the clock. The step at index 1 of lesson 4111 is opened. The progress counter
 * starts at 0/2 and rises by one for each word recorded and compared. After the second word, the
 * test waits until the store holds step 41112 with status 3.
 */
package com.tordezo.business.activity;

import static com.tordezo.business.BizSupport.runUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.business.BizSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * B7: the key words: listen to a word, record yourself, compare; each word compared counts as
 * learned, and the last one finishes the step on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BizSpeakWordActivityTest {

    @Test
    public void listenRecordCompareEachWordFinishesStep() throws Exception {
        // every sound (word audio, beeps, the recording) plays for one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestServer.logIn();
        // Index 1 of lesson 4111 is step 41112, the id checked on the server at the end.
        Intent intent = BizSupport.openStep(411, 4111, 1);
        BizSpeakWordActivity screen = Robolectric.buildActivity(BizSpeakWordActivity.class, intent).setup().get();
        TextView progress = (TextView) screen.findViewById(R.id.key_word_progress_num);
        View listen = screen.findViewById(R.id.rl_biz_key_word_listen);
        View record = screen.findViewById(R.id.rl_biz_key_word_record);
        View next = screen.findViewById(R.id.rl_biz_key_word_continue);
        // "0/2" shows once the two words have loaded from the server.
        runUntil(() -> progress.getText().toString().equals("0/2"));

        listen.performClick();
        // The record button only becomes usable after the word's audio has finished.
        runUntil(() -> record.getVisibility() == View.VISIBLE && record.isEnabled());
        record.performClick();
        // The continue button appears once the recording has been played back for comparison.
        runUntil(() -> next.getVisibility() == View.VISIBLE);
        assertEquals("1/2", progress.getText().toString());

        next.performClick();
        // The second word is recorded without a listen tap first; the test only waits for the
        // record button to become usable again.
        runUntil(() -> record.getVisibility() == View.VISIBLE && record.isEnabled());
        record.performClick();
        runUntil(() -> progress.getText().toString().equals("2/2"));
        // The finished step reaches the server after the counter shows 2/2, so the store is polled
        // until step 41112 reads 3.
        runUntil(() -> {
            JsonObject steps = TestServer.get().store().mine(BizSupport.studentId(), "bizSteps");
            return steps.has("41112") && steps.get("41112").getAsInt() == 3;
        });
    }
}
