/*
 * One test that plays two accounts in turn in the same process. The tutor logs in, opens the
 * status list from the IM tab's popup menu, picks the busy row and leaves the screen, which saves
 * the choice. The student then logs in with a tutor-status listener already registered on the
 * shared NimKit instance. The test checks both the event the listener receives and the status tag
 * shown in the student's conversation row. The listener is removed at the end.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.netease.nim.uikit.NimKit;
import com.netease.nim.uikit.entities.TutorStatusChangedEntity;
import com.tordezo.TestServer;
import com.tordezo.social.SocialSupport;
import com.tordezo.tool.OneToOneSupport;
import com.tordezo.tool.R;
import com.tordezo.tool.fragment.ContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The tutor opens the status setting from the IM tab's menu and picks a status, saved on
 * leaving the screen; the student gets it as the IM's notification at its next log-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorStatusSettingActivityTest {

    @Test
    public void aStatusSetFromTheTutorsMenuReachesTheStudent() throws Exception {
        SocialSupport.logInTutor();
        ContactFragment page = SocialSupport.openImTab(Robolectric.buildActivity(TabMainActivity.class).setup().get());
        View menu = page.getView().findViewById(R.id.contant_iv_menu);
        // The menu icon has to be visible for the tutor account before it can be clicked.
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        page.getView().findViewById(R.id.contact_popmenu_btn_setstatus).performClick();
        TutorStatusSettingActivity activity = OneToOneSupport.open(TutorStatusSettingActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lv_status);
        // The status list is filled asynchronously, so the test waits until all three rows are
        // there.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        // Index 1 is taken as the busy row; the next assertion checks its text, so a reordered
        // list fails there rather than at a later step.
        View busy = SocialSupport.rows(list).get(1);
        assertTrue(SocialSupport.text(busy).contains(activity.getString(R.string.tutor_status_busy)));
        busy.performClick();
        // The list rebinds after the tap (posted), as its layout pass would.
        shadowOf(Looper.getMainLooper()).idle();
        // Called only for its effect of binding the list's rows after the posted rebind; the
        // returned rows are not used.
        SocialSupport.rows(list);
        // The status is saved on leaving the screen, so going back is the step that sends it. The
        // wait confirms the screen is finishing.
        activity.onBackPressed();
        TestServer.waitFor(activity::isFinishing);

        // Registered before the student logs in, because the status event arrives during that
        // log-in and would otherwise be missed.
        List<TutorStatusChangedEntity> told = new ArrayList<TutorStatusChangedEntity>();
        NimKit.OnTutorStatusChangedListener listener = told::add;
        NimKit.getInstance().observeTutorStatusChangedListener(listener, true);
        TestServer.logIn();
        ContactFragment studentPage = SocialSupport.openImTab(Robolectric.buildActivity(TabMainActivity.class).setup().get());
        TestServer.waitFor(() -> !told.isEmpty());
        assertEquals("tutor_10002", told.get(0).tutorId);
        // The value the busy choice is expected to produce for tutor account "tutor_10002".
        assertEquals(3, told.get(0).newStatus);
        RecyclerView rows = (RecyclerView) studentPage.getView().findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> SocialSupport.rows(rows).stream().anyMatch(row -> SocialSupport.text(row).contains("[忙碌]Hi Lily")));
        // Passing false removes the listener, so it does not outlive this test on the shared
        // NimKit instance.
        NimKit.getInstance().observeTutorStatusChangedListener(listener, false);
    }
}
