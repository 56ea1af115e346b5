/*
 * Tests for the IM tab's ContactFragment, shown inside TabMainActivity through
 * SocialSupport.openImTab. row finds a conversation or feed row by the text it shows, and openChat
 * taps that row and builds the chat screen. The first test injects incoming messages through
 * LocalIm. The second sends messages as the student and then logs in as the tutor in the same
 * process to read them. The third opens a feed activity and checks that its red dot clears when
 * the tab resumes.
 */
package com.tordezo.tool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.session.MessageActivity;
import com.netease.nimlib.LocalIm;
import com.tordezo.TestServer;
import com.tordezo.social.SocialSupport;
import com.tordezo.tool.OneToOneSupport;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.TabMainActivity;
import com.tordezo.tool.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The IM tab: the activity feed and the recent conversations; a tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    /** The first row of the list that shows the text, or null. */
    static View row(ContactFragment page, String text) {
        // Matches by substring over all of a row's text, so a title or a last message both match;
        // the first match in row order wins.
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recycler_view);
        for (View row : SocialSupport.rows(list)) {
            if (SocialSupport.text(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void aReceivedMessageShowsWithItsUnreadCountAndOpensTheChat() throws Exception {
        TestServer.logIn();
        ContactFragment page = SocialSupport.openImTab(Robolectric.buildActivity(TabMainActivity.class).setup().get());
        // Registers the sender's display name, which the row's title is checked against.
        LocalIm.get().putUser("tch_9031", "Tom Baker", null);
        LocalIm.get().receiveText("tch_9031", null, "See you at eight");
        LocalIm.get().receiveText("tch_9031", null, "Bring your notes");
        // Runs the main-looper work that delivers the two messages to the list.
        shadowOf(Looper.getMainLooper()).idle();

        View row = row(page, "Bring your notes");
        assertNotNull(row);
        assertEquals("Tom Baker", ((TextView) row.findViewById(R.id.contact_title)).getText().toString());
        TextView unread = (TextView) row.findViewById(R.id.contact_unread);
        assertEquals(View.VISIBLE, unread.getVisibility());
        // Both injected messages are unread, so the count reads 2.
        assertEquals("2", unread.getText().toString());

        row.performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("tch_9031", chat.getStringExtra(MessageActivity.EXTRA_ACCOUNT));
        // A one-to-one session type for the sender's account.
        assertEquals("P2P", chat.getStringExtra(MessageActivity.EXTRA_TYPE));
    }

    /** Taps the conversation that shows the text, once it shows; returns its chat screen. */
    private static MessageActivity openChat(ContactFragment page, String text) throws Exception {
        // The row seen during the wait is not kept, so it is looked up again before the click.
        TestServer.waitFor(() -> row(page, text) != null);
        row(page, text).performClick();
        return OneToOneSupport.open(MessageActivity.class);
    }

    @Test
    public void theStudentWritesToTheTutorWhoReadsItAtTheNextLogIn() throws Exception {
        TestServer.logIn();
        ContactFragment page = SocialSupport.openImTab(Robolectric.buildActivity(TabMainActivity.class).setup().get());
        MessageActivity chat = openChat(page, "your tutor");
        TextView send = OneToOneSupport.find(chat.getWindow().getDecorView(), "Send");
        // The input box is taken as the first child of the Send button's parent, which depends on
        // the chat layout putting the input first in that row.
        TextView input = (TextView) ((ViewGroup) send.getParent()).getChildAt(0);
        for (String text : new String[]{"Hello Cathy", "Can we talk at eight?"}) {
            input.setText(text);
            send.performClick();
        }
        // Lets both sends be processed before the account switches.
        shadowOf(Looper.getMainLooper()).idle();

        SocialSupport.logInTutor();
        ContactFragment tutorPage = SocialSupport.openImTab(Robolectric.buildActivity(TabMainActivity.class).setup().get());
        // The tutor's list must show the student's last message, with both messages counted as
        // unread.
        TestServer.waitFor(() -> row(tutorPage, "Can we talk at eight?") != null);
        View row = row(tutorPage, "Can we talk at eight?");
        assertEquals("Lily", ((TextView) row.findViewById(R.id.contact_title)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.contact_unread)).getText().toString());
        MessageActivity tutorChat = openChat(tutorPage, "Can we talk at eight?");
        View screen = tutorChat.getWindow().getDecorView();
        // Messages arrive after the chat screen is drawn, so each poll lays the screen out again
        // before searching for the text.
        TestServer.waitFor(() -> {
            OneToOneSupport.layout(screen);
            return OneToOneSupport.find(screen, "Lily: Can we talk at eight?") != null;
        });
        String shown = SocialSupport.text(screen);
        // The seeded tutor line must come first, followed by the student's two messages in the
        // order they were sent.
        assertTrue(shown, shown.contains("Cathy: Hi Lily") && shown.contains("Lily: Hello Cathy\nLily: Can we talk at eight?"));
    }

    @Test
    public void anActivityOfTheFeedOpensItsPageAndLosesItsRedDot() throws Exception {
        TestServer.logIn();
        // The controller is kept so the screen can be paused and resumed later, as happens on
        // return from the web page.
        ActivityController<TabMainActivity> home = Robolectric.buildActivity(TabMainActivity.class).setup();
        ContactFragment page = SocialSupport.openImTab(home.get());
        TestServer.waitFor(() -> row(page, "Spring speaking week") != null);
        View row = row(page, "Spring speaking week");
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_red_dot).getVisibility());

        row.performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // back from the page: the list is shown again
        home.pause().resume();
        // Polled because the refresh on resume is asynchronous; the dot must no longer be visible.
        TestServer.waitFor(() -> row(page, "Spring speaking week").findViewById(R.id.image_red_dot).getVisibility() != View.VISIBLE);
    }
}
