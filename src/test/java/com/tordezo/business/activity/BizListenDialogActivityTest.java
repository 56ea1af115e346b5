/*
 * Checks that the dialogue step highlights each line in turn and that the speed button changes
 * playback. Every media source is given a six-second length, and the step at index 2 of lesson
 * 4111 is opened. Robolectric's clock then advances through runUntil until each line takes the
 * playing colour. The speed is read from the label and from the private audioPlayer field.
 */
package com.tordezo.business.activity;

import static com.tordezo.business.BizSupport.runUntil;
import static com.tordezo.business.BizSupport.textView;
import static com.tordezo.business.BizSupport.withText;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.tordezo.TestServer;
import com.tordezo.business.BizSupport;
import com.tordezo.business.audio.ProxyAudioPlayer;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * B8: the lesson's dialogue plays with the line being said highlighted, at the speed chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class BizListenDialogActivityTest {
    /**
     * The two lines are found in the view tree by their exact text, so they must match the served
     * dialogue word for word.
     */
    private static final String FIRST = "Let's get started. First on the agenda is the budget.";
    private static final String SECOND = "I'll take the minutes.";

    @Test
    public void playingHighlightsEachLineInTurnAtTheChosenSpeed() throws Exception {
        // the dialogue's audio lasts six seconds; the second line starts at 4.2 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        TestServer.logIn();
        BizListenDialogActivity screen = Robolectric.buildActivity(BizListenDialogActivity.class,
                BizSupport.openStep(411, 4111, 2)).setup().get();
        View root = screen.getWindow().getDecorView();
        // The lines come from the server after setup returns, so the test waits until the second
        // one is shown.
        runUntil(() -> !withText(root, SECOND).isEmpty());
        int playing = screen.getResources().getColor(R.color.biz_listen_playing_text);

        screen.findViewById(R.id.iv_play_pause).performClick();
        runUntil(() -> textView(root, FIRST).getCurrentTextColor() == playing);
        // Checked at the moment the first line lights, so the two lines are shown to light one at
        // a time.
        assertEquals(false, textView(root, SECOND).getCurrentTextColor() == playing);
        runUntil(() -> textView(root, SECOND).getCurrentTextColor() == playing);

        // One tap on the default-speed button moves to 1.2X, and both the label and the player
        // must follow.
        screen.findViewById(R.id.img_quick_default).performClick();
        assertEquals("1.2X", ((TextView) screen.findViewById(R.id.listen_speed_text)).getText().toString());
        ProxyAudioPlayer player = ReflectionHelpers.getField(screen, "audioPlayer");
        // The tolerance of 0.001 absorbs float rounding in the stored speed.
        assertEquals(1.2f, player.getPlaybackSpeed(), 0.001f);
    }
}
