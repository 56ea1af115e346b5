/*
 * Robolectric tests of the feedback screen against the test server. One sends text, checks the
 * saveFeedback record that the server keeps, then builds the list screen from the intent the
 * feedback screen started and finds the text in the first row. The other sends blank text and
 * checks that the screen only shows a toast.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.tordezo.TestServer;
import com.tordezo.social.SocialSupport;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback is sent and then shown in the user's feedback list; empty feedback is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackSentThenListed() throws Exception {
        TestServer.logIn();
        ApiServer server = TestServer.get();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The nanoTime suffix makes the text unique, so the list check cannot match feedback left
        // by an earlier run.
        String text = "The video stops at step three " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.edittext_content)).setText("  " + text + " ");
        // The record count taken before sending makes get(sent) this test's record.
        int sent = server.records("saveFeedback").size();
        activity.findViewById(R.id.container_commit).performClick();
        TestServer.waitFor(activity::isFinishing);
        assertEquals(sent + 1, server.records("saveFeedback").size());
        assertEquals(text, server.records("saveFeedback").get(sent).get("content").getAsString());

        // Once it has finished, the feedback screen must have started the list screen, which is
        // then built from that intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackListActivity.class.getName(), next.getComponent().getClassName());
        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class, next).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.listview);
        TestServer.waitFor(() -> !SocialSupport.rows(listView).isEmpty());
        assertTrue(SocialSupport.text(SocialSupport.rows(listView).get(0)).contains(text));
    }

    @Test
    public void blankFeedbackIsRefused() throws Exception {
        TestServer.logIn();
        ApiServer server = TestServer.get();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_content)).setText("   ");
        int before = server.hits("V3/Students/saveFeedback");
        activity.findViewById(R.id.container_commit).performClick();
        // Running the main looper lets the toast post. No wait is needed because no request should
        // be made.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.feedback_error_cnt), ShadowToast.getTextOfLatestToast());
        // The unchanged hit count shows that blank text never reached the server.
        assertEquals(before, server.hits("V3/Students/saveFeedback"));
        assertTrue(!activity.isFinishing());
    }
}
