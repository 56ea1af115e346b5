/*
 * Checks the message centre against the shared stub server: the list shows seed message 71 unread,
 * and tapping it opens the plain message screen. The tests also check that marking all read
 * reaches the server, and that a type with no messages shows the empty view. Because the tests
 * share one server, logInUnread first removes 71 from user 10001's read set. readOnServer then
 * checks under the same store lock that the server itself recorded the read. Each test reopens the
 * list through open, which waits for rows or the no-data view, to see the state the server
 * returns.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tordezo.TestServer;
import com.tordezo.social.SocialSupport;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/** The message centre lists messages, marks all read, and opens one. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    /**
     * The wait ends on either outcome, rows or a visible no-data container, so the same helper
     * serves types with messages and types without.
     */
    private MessageCenterActivity open(int type) throws Exception {
        final MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class,
                MessageCenterActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), type)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        TestServer.waitFor(() -> !SocialSupport.rows(list).isEmpty()
                || activity.findViewById(R.id.container_no_data).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Logs in with the seed message 71 unread again (tests share one server). */
    private static ApiServer logInUnread() throws Exception {
        TestServer.logIn();
        ApiServer server = TestServer.get();
        // The store is edited and read only while holding its lock, here and in readOnServer, so
        // the edit and the check never interleave with other access to the same store.
        synchronized (server.store()) {
            server.store().mine("10001", "readMessages").remove("71");
        }
        return server;
    }

    /** The server has marked message 71 read (not only been asked to). */
    private static boolean readOnServer(ApiServer server) {
        synchronized (server.store()) {
            return server.store().mine("10001", "readMessages").has("71");
        }
    }

    @Test
    public void listShowsUnreadMessageAndTapOpensItMarkedRead() throws Exception {
        ApiServer server = logInUnread();
        // Type 2 is the list that holds the seed message, and the test expects exactly one row
        // there.
        MessageCenterActivity activity = open(2);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        List<View> rows = SocialSupport.rows(list);
        assertEquals(1, rows.size());
        View row = rows.get(0);
        assertTrue(SocialSupport.text(row).contains("Spring speaking week"));
        assertEquals("an unread message shows its dot", View.VISIBLE, row.findViewById(R.id.is_has_read).getVisibility());

        // The click hides the unread dot at once, before the server confirms, so the later wait is
        // what shows the read reached the server.
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlainMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, row.findViewById(R.id.is_has_read).getVisibility());
        TestServer.waitFor(() -> readOnServer(server));

        // Counting detail requests before building the screen lets the wait below end only once
        // this screen has asked for the detail.
        int before = server.hits("V1/Message/detail");
        PlainMessageActivity plain = Robolectric.buildActivity(PlainMessageActivity.class, next).setup().get();
        TestServer.waitFor(() -> server.hits("V1/Message/detail") > before);
        assertTrue(SocialSupport.text(plain.findViewById(android.R.id.content)).contains("Book three classes"));

        // Opened again, the list now shows it read.
        View again = SocialSupport.rows((ListView) open(2).findViewById(R.id.listview)).get(0);
        assertEquals(View.GONE, again.findViewById(R.id.is_has_read).getVisibility());
    }

    @Test
    public void markAllReadReachesServer() throws Exception {
        ApiServer server = logInUnread();
        MessageCenterActivity activity = open(2);
        // The menu item is built with the screen's own id and passed straight to the handler, as a
        // tap on the menu would.
        activity.onOptionsItemSelected(new RoboMenuItem(MessageCenterActivity.MENU_MARK_ALL_READ));
        View row = SocialSupport.rows((ListView) activity.findViewById(R.id.listview)).get(0);
        assertTrue(SocialSupport.text(row).contains("Spring speaking week"));
        assertEquals(View.GONE, row.findViewById(R.id.is_has_read).getVisibility());
        TestServer.waitFor(() -> readOnServer(server));
        // A freshly opened list loads from the server again, so a hidden dot here shows the read
        // state was stored, not only drawn.
        View again = SocialSupport.rows((ListView) open(2).findViewById(R.id.listview)).get(0);
        assertEquals(View.GONE, again.findViewById(R.id.is_has_read).getVisibility());
    }

    @Test
    public void emptyTypeShowsNoMessage() throws Exception {
        TestServer.logIn();
        // Type 4 has no messages, so open returns on the no-data container rather than on rows.
        MessageCenterActivity activity = open(4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_no_data).getVisibility());
        assertEquals(activity.getString(R.string.no_message),
                ((android.widget.TextView) activity.findViewById(R.id.text_no_data)).getText().toString());
    }
}
