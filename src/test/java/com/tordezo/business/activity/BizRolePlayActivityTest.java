package com.tordezo.business.activity;

import static com.tordezo.business.BizStepSupport.start;
import static com.tordezo.business.BizStepSupport.tapStep;
import static com.tordezo.business.BizStepSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordezo.TestServer;
import com.tordezo.business.BizStepSupport;
import com.tordezo.model.PartEvent;
import com.tordezo.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

/**
 * B9: the role-play step shows the dialogue's two roles; choosing the role that speaks first opens
 * its part ready to record, a tap records the line and its end goes on to listening to the other
 * role; the step is going on once opened and done once both parts are played.
 */
@RunWith(RobolectricTestRunner.class)
public class BizRolePlayActivityTest {
    private BizChooseRoleActivity roles;

    @Before
    public void openRoles() throws Exception {
        BizStepSupport.allowMedia();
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

    @Test
    public void firstSpeakerRecordsThenListens() throws Exception {
        TestServer.waitFor(() -> step() == 2);
        assertNotNull(text(roles.getWindow().getDecorView(), "Anna"));
        roles.findViewById(R.id.role_top).performClick();
        Intent part = BizStepSupport.next();
        assertEquals(BizRolePlayActivity.class.getName(), part.getComponent().getClassName());
        assertEquals("Anna", part.getStringExtra(BizRolePlayActivity.EXTRA_ROLE_PLAY_NAME));

        BizRolePlayActivity play = start(BizRolePlayActivity.class, part);
        TextView hint = (TextView) play.findViewById(R.id.role_play_bottom_text);
        assertEquals(View.VISIBLE, play.findViewById(R.id.button_record_default).getVisibility());
        assertEquals(play.getString(R.string.click_to_record), hint.getText().toString());

        play.findViewById(R.id.button_record_default).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.button_recording).getVisibility());
        assertEquals(play.getString(R.string.click_to_over_record), hint.getText().toString());

        play.findViewById(R.id.button_recording).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.button_listening).getVisibility());
        assertEquals(play.getString(R.string.click_to_listen), hint.getText().toString());
    }

    @Test
    public void bothPartsPlayedMakeTheStepDone() throws Exception {
        TestServer.waitFor(() -> step() == 2);
        for (int part = 0; part < 2; part++) {
            PartEvent event = new PartEvent();
            event.dialogIndex = 0;
            event.topAndBottomFlag = part;
            event.redoFlag = android.app.Activity.RESULT_OK;
            EventBus.getDefault().post(event);
        }
        TestServer.waitFor(() -> step() == 3);
        assertEquals(View.VISIBLE, roles.findViewById(R.id.part_one_redo).getVisibility());
    }
}
