/*
 * Opens GroupAnnouncementActivity for a team id through its createIntent and reads the list rows
 * through SocialSupport. For team 5001 the two loaded rows appear with "This week" above
 * "Welcome", and the screen stays open. For team 5999 the activity finishes itself and shows the
 * no_content toast.
 */
package com.tordezo.tool.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tordezo.TestServer;
import com.tordezo.social.SocialSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A team's announcements, newest first; a team without any closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupAnnouncementActivityTest {

    private static GroupAnnouncementActivity open(String teamId) {
        return Robolectric.buildActivity(GroupAnnouncementActivity.class,
                GroupAnnouncementActivity.createIntent(RuntimeEnvironment.getApplication(), teamId)).setup().get();
    }

    @Test
    public void listsTheTeamsAnnouncementsNewestFirst() throws Exception {
        TestServer.logIn();
        GroupAnnouncementActivity activity = open("5001");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The list fills after the server answers, so the test waits for exactly two items before
        // reading rows.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
        List<View> rows = SocialSupport.rows(list);
        // The first row carries both the title and the body of the same announcement.
        assertTrue(SocialSupport.text(rows.get(0)).contains("This week"));
        assertTrue(SocialSupport.text(rows.get(0)).contains("Try one business lesson before Friday."));
        assertTrue(SocialSupport.text(rows.get(1)).contains("Welcome"));
        // A loaded list keeps the screen open; compare with the empty team below, which closes it.
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void aTeamWithoutAnnouncementsClosesTheScreen() throws Exception {
        TestServer.logIn();
        GroupAnnouncementActivity activity = open("5999");
        // The screen finishes only after the empty answer is handled, so isFinishing is polled
        // instead of being checked once.
        TestServer.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.no_content), ShadowToast.getTextOfLatestToast());
    }
}
