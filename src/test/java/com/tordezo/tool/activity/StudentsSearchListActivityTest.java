/*
 * Tests the student search, opened with the exact intent the address book starts, so it searches
 * the groups the book loaded. Typing filters the list at once. A mixed-case part of a nickname
 * gives one row, and so does part of an id. Text that matches no one empties the list and shows
 * the no-data view, and cancel finishes the screen.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tordezo.TestServer;
import com.tordezo.social.SocialSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search over the tutor's students matches a nickname (any case) or an id. */
@RunWith(RobolectricTestRunner.class)
public class StudentsSearchListActivityTest {

    @Test
    public void findsStudentsByNicknameOrId() throws Exception {
        SocialSupport.logInTutor();
        StudentsAddressBookActivity book = Robolectric.buildActivity(StudentsAddressBookActivity.class).setup().get();
        // The search row only appears once the students are loaded, so waiting for it makes sure
        // the intent carries them.
        TestServer.waitFor(() -> book.findViewById(R.id.rl_search).getVisibility() == View.VISIBLE);
        book.findViewById(R.id.rl_search).performClick();
        Intent intent = shadowOf(book).getNextStartedActivity();
        StudentsSearchListActivity search = Robolectric.buildActivity(StudentsSearchListActivity.class, intent).setup().get();
        EditText input = (EditText) search.findViewById(R.id.et_search);
        ListView results = (ListView) search.findViewById(R.id.lv_search);
        View noData = search.findViewById(R.id.rl_no_data);

        // "iL" matches Lily only if case is ignored.
        input.setText("iL");
        assertEquals(1, results.getAdapter().getCount());
        assertTrue(SocialSupport.text(SocialSupport.rows(results).get(0)).contains("Lily"));
        assertEquals(View.GONE, noData.getVisibility());

        // "0001" is part of Lily's id, 10001.
        input.setText("0001");
        assertEquals(1, results.getAdapter().getCount());

        input.setText("Tom");
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, noData.getVisibility());

        search.findViewById(R.id.tv_cancel_search).performClick();
        assertTrue(search.isFinishing());
    }
}
