/*
 * Tests the tutor's student address book, an expandable list whose three groups are filled from
 * the stub server after the tutor logs in. The first test waits for the new-students group to hold
 * Lily and checks its header text and count. It then taps her row to get the data card intent, and
 * taps search to get the search screen, which carries the groups in its intent. The second test
 * adds Max, who has never logged in, to the students of tutor 10002. It checks that his avatar
 * drawable carries a color filter and Lily's does not.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.social.SocialSupport;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutor's students, grouped; a tap opens the student's card, the search gets the groups. */
@RunWith(RobolectricTestRunner.class)
public class StudentsAddressBookActivityTest {

    @Test
    public void studentsAreGroupedAndOpenTheirCard() throws Exception {
        // Logging in as the student first makes Lily an app user, and the card intent below then
        // reports is_im_activated as true.
        TestServer.logIn(); // Lily has used the app
        SocialSupport.logInTutor();
        StudentsAddressBookActivity book = Robolectric.buildActivity(StudentsAddressBookActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) book.findViewById(R.id.lv_students);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Both counts are polled because the adapter is filled only after the server replies.
        TestServer.waitFor(() -> adapter.getGroupCount() == 3 && adapter.getChildrenCount(0) == 1);
        // assigned three days ago: a new student
        String header = SocialSupport.text(adapter.getGroupView(0, false, null, list));
        assertTrue(header, header.contains(book.getString(R.string.new_students)) && header.contains("1"));
        // Groups 1 and 2 must be empty, so Lily is counted only in the new group.
        assertEquals(0, adapter.getChildrenCount(1) + adapter.getChildrenCount(2));

        View lily = adapter.getChildView(0, 0, true, null, list);
        assertTrue(SocialSupport.text(lily).contains("Lily"));
        lily.performClick();
        Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StudentsDataCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("10001", card.getStringExtra("studentID"));
        assertEquals(true, card.getBooleanExtra("is_im_activated", false));

        book.findViewById(R.id.rl_search).performClick();
        Intent search = shadowOf(book).getNextStartedActivity();
        assertEquals(StudentsSearchListActivity.class.getName(), search.getComponent().getClassName());
        // The search screen receives the groups as a serializable IntentData under data_key, and
        // its first group holds one student.
        assertEquals(1, ((StudentsSearchListActivity.IntentData) search.getSerializableExtra("data_key")).groups.get(0).students.size());
    }

    @Test
    public void onlyTheOfflineStudentsAvatarIsGrey() throws Exception {
        TestServer.logIn(); // Lily is online
        SocialSupport.logInTutor();
        // Max, who has never logged in, is the tutor's new student too
        JsonObject max = new JsonObject();
        max.addProperty("sid", "10003");
        // A days_ago of 1 puts Max in the new-students group with Lily, which is why the wait
        // below expects two children in group 0.
        max.addProperty("days_ago", 1);
        // Locking the store keeps this edit from racing with the server reading the same tutor
        // record.
        synchronized (TestServer.get().store()) {
            Store.find(TestServer.get().store().array("tutors"), "id", "10002").getAsJsonArray("students").add(max);
        }
        StudentsAddressBookActivity book = Robolectric.buildActivity(StudentsAddressBookActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) book.findViewById(R.id.lv_students);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        TestServer.waitFor(() -> adapter.getGroupCount() == 3 && adapter.getChildrenCount(0) == 2);

        View lily = adapter.getChildView(0, 0, false, null, list);
        View offline = adapter.getChildView(0, 1, true, null, list);
        assertTrue(SocialSupport.text(lily).contains("Lily") && SocialSupport.text(offline).contains("Max"));
        // The grey look is a color filter on the avatar drawable, so a null filter means the
        // avatar is in full color.
        assertNotNull(((ImageView) offline.findViewById(R.id.iv_avatar)).getDrawable().getColorFilter());
        assertNull("online Lily's avatar is grey", ((ImageView) lily.findViewById(R.id.iv_avatar)).getDrawable().getColorFilter());
    }
}
