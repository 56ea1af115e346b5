/*
 * Sends custom notifications through LocalIm and checks what the app does with them. In the first
 * test the IM tab is open and the tutor's row shows "[在线]"; a notification with action
 * IM_TUTOR_STATUS and im_status 3 for tutor_10002 must change that row's tag to "[忙碌]". In the
 * second, a notification with no action that carries ghs and tutor_id must be stored as the
 * profile's tutor name and tutor id.
 */
package com.tordezo.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.LocalIm;
import com.tordezo.TestServer;
import com.tordezo.social.SocialSupport;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.TabMainActivity;
import com.tordezo.tool.fragment.ContactFragment;
import com.tordezo.tool.userdeta.UserProfileManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The IM's custom notifications: the tutor's new status reaches the contact list; tutor info is kept. */
@RunWith(RobolectricTestRunner.class)
public class IMCustomNotificationManagerTest {

    /**
     * Finds the tutor's row by the end of its greeting text and returns the first four characters,
     * the bracketed tag; for a row reading "[在线]" followed by the greeting, it returns "[在线]".
     * Returns null while no such row is bound.
     */
    private static String tutorRowText(ContactFragment page) {
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recycler_view);
        for (View row : SocialSupport.rows(list)) {
            TextView content = (TextView) row.findViewById(R.id.contact_content);
            if (content != null && content.getText().toString().endsWith("your tutor. Write to me here any time.")) {
                return content.getText().toString().substring(0, 4);
            }
        }
        return null;
    }

    @Test
    public void theTutorsNewStatusShowsOnTheTutorsConversation() throws Exception {
        TestServer.logIn();
        TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ContactFragment page = SocialSupport.openImTab(home);
        // the server says the tutor is online
        TestServer.waitFor(() -> "[在线]".equals(tutorRowText(page)));

        // im_status 3 is the value the assertion below expects to see shown as "[忙碌]".
        LocalIm.get().receiveCustomNotification("system",
                "{\"action\":\"IM_TUTOR_STATUS\",\"data\":{\"tutor_accid\":\"tutor_10002\",\"im_status\":3,\"msg\":\"In class\"}}");
        // Runs the main-thread work the notification posted before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[忙碌]", tutorRowText(page));
    }

    @Test
    public void aNotificationWithoutActionKeepsTheTutor() throws Exception {
        TestServer.logIn();
        LocalIm.get().receiveCustomNotification("system", "{\"ghs\":\"Tina\",\"tutor_id\":\"10002\"}");
        shadowOf(Looper.getMainLooper()).idle();
        UserProfileManger profile = UserProfileManger.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("10002", profile.getTutorID());
        assertEquals("Tina", profile.getMyTutor());
    }
}
