/*
 * Opens GroupMemberActivity for a team id and checks the member rows through SocialSupport. For
 * team 5001 there are three members: the title shows that count, the owner, 10002, comes first,
 * and the logged-in student, 10001, is second and marked as themselves. For team 5999 a failure
 * toast appears, and the member-details endpoint is never called.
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

/** A team's members, the owner first, with their details from the server. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberActivityTest {

    private static GroupMemberActivity open(String teamId) {
        return Robolectric.buildActivity(GroupMemberActivity.class,
                GroupMemberActivity.createIntent(RuntimeEnvironment.getApplication(), teamId)).setup().get();
    }

    @Test
    public void listsTheMembersOwnerFirst() throws Exception {
        TestServer.logIn();
        GroupMemberActivity activity = open("5001");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The title is formatted with the member count, so it can only be compared once all three
        // items have loaded.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(activity.getString(R.string.format_title_group_member, 3), activity.getTitle().toString());
        List<View> rows = SocialSupport.rows(list);
        String owner = SocialSupport.text(rows.get(0));
        // Passing the row text as the assertion message shows the whole row if the check fails.
        assertTrue(owner, owner.contains(activity.getString(R.string.team_owner)));
        assertTrue(owner, owner.contains("ID:10002"));
        String me = SocialSupport.text(rows.get(1));
        assertTrue(me, me.contains("ID:10001") && me.contains(activity.getString(R.string.team_item_myself)));
    }

    @Test
    public void aTeamTheImDoesNotKnowShowsTheFailure() throws Exception {
        TestServer.logIn();
        // The hit count taken before opening must be unchanged at the end, which shows that the
        // failure is reported before any member-details request is made.
        int before = TestServer.get().hits("V1/Tutor/normalTeamNumber");
        GroupMemberActivity activity = open("5999");
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.get_team_meber_list_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(before, TestServer.get().hits("V1/Tutor/normalTeamNumber"));
    }
}
