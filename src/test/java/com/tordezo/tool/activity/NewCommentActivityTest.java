/*
 * Checks rating a finished class from the class history, where a low rating needs a chosen reason.
 * Before each test, setUp logs in, removes any comment from class 8002 and opens the history
 * screen. The helper rate opens the rating screen, chooses the low rating and types a comment
 * without picking a reason. One test picks the "Late" reason and checks the stored comment. The
 * other submits without a reason and checks that nothing was sent.
 */
package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.classOf;
import static com.tordezo.tool.OneToOneSupport.find;
import static com.tordezo.tool.OneToOneSupport.open;
import static com.tordezo.tool.OneToOneSupport.store;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tordezo.TestServer;
import com.tordezo.tool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Rating a finished class from the class history: a low rating needs a reason.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCommentActivityTest {

    /**
     * Built fresh in setUp for each test and used by rate to open the rating screen.
     */
    private ClassHistoryActivity history;

    @Before
    public void setUp() throws Exception {
        TestServer.logIn();
        // The comment is also removed before each test, so class 8002 shows as not yet rated even
        // if an earlier run left a comment behind.
        uncomment();
        history = Robolectric.buildActivity(ClassHistoryActivity.class).setup().get();
        waitForText(history, "Hello and goodbye");
    }

    @After
    public void uncomment() {
        // The store is edited only under its lock, like the other tests that share it.
        synchronized (store()) {
            store().classOf("10001", "8002").remove("comment");
        }
    }

    /**
     * Leaves the screen with a low rating and a typed comment but no reason chosen; waiting for
     * "Late" shows that the reason list appeared after the low rating was picked.
     */
    private NewCommentActivity rate() throws Exception {
        history.findViewById(R.id.historycourse_btn_uncomment).performClick();
        NewCommentActivity rate = open(NewCommentActivity.class);
        rate.findViewById(R.id.newcomment_line_bmy).performClick();
        waitForText(rate, "Late");
        ((EditText) rate.findViewById(R.id.newcomment_et_comment)).setText("The teacher came late.");
        return rate;
    }

    @Test
    public void lowRatingWithItsReasonIsSaved() throws Exception {
        NewCommentActivity rate = rate();

        // The reason is clicked by its label inside the reasons container, not by a view id.
        find(rate.findViewById(R.id.newcomment_line_badcommentinfo), "Late").performClick();
        rate.findViewById(R.id.newcomment_btn_submit).performClick();

        TestServer.waitFor(() -> classOf("8002").has("comment"));
        JsonObject comment = classOf("8002").getAsJsonObject("comment");
        // The low rating is stored as choice -1, and clicking "Late" stores tag "11".
        assertEquals(-1, comment.get("choice").getAsInt());
        assertEquals("The teacher came late.", comment.get("content").getAsString());
        assertTrue(comment.getAsJsonArray("tags").contains(new JsonPrimitive("11")));
        TestServer.waitFor(rate::isFinishing);
        assertEquals(rate.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lowRatingWithoutAReasonIsNotSent() throws Exception {
        NewCommentActivity rate = rate();

        rate.findViewById(R.id.newcomment_btn_submit).performClick();

        // The refusal toast is checked with no wait, so the check happens before any request; the
        // missing comment and the open screen show nothing was submitted.
        assertEquals(rate.getString(R.string.commit_choose), ShadowToast.getTextOfLatestToast());
        assertFalse(classOf("8002").has("comment"));
        assertFalse(rate.isFinishing());
    }
}
