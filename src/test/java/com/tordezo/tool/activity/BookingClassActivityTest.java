/*
 * Walks the booking flow from the home tab through a textbook and its lesson list to the teacher
 * picker, and checks that collecting a textbook puts it on the collected page. page() finds a
 * fragment's view by class inside BookingClassActivity, while open, nextStarted and clickRow
 * follow the activities that each click starts. The second test edits the fav array of student
 * 10001's "materials" in the stub store both before and after, so textbook 31 starts and ends
 * uncollected.
 */
package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.clickRow;
import static com.tordezo.tool.OneToOneSupport.find;
import static com.tordezo.tool.OneToOneSupport.nextStarted;
import static com.tordezo.tool.OneToOneSupport.open;
import static com.tordezo.tool.OneToOneSupport.store;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.tordezo.TestServer;
import com.tordezo.tool.R;
import com.tordezo.tool.fragment.CollectionFragment;
import com.tordezo.tool.fragment.OtherFragment;
import com.tordezo.tool.fragment.RecommendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Booking, step 1: the textbook, then its lesson; collecting a textbook.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingClassActivityTest {

    /**
     * Returns the view of the first attached fragment of the given class, and fails with the
     * class's simple name when none is attached.
     */
    private static View page(BookingClassActivity booking, Class<? extends Fragment> type) {
        for (Fragment f : booking.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void pickedLessonGoesOnToChooseATeacher() throws Exception {
        TestServer.logIn();
        TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        home.findViewById(R.id.go_to_book_class).performClick();
        BookingClassActivity booking = open(BookingClassActivity.class);
        waitForText(booking, "Everyday English 1");

        clickRow(page(booking, RecommendFragment.class), "Everyday English 1");
        MaterialListActivity lessons = open(MaterialListActivity.class);
        waitForText(lessons, "Say who you are");
        clickRow(lessons.getWindow().getDecorView(), "Say who you are");

        // The teacher picker gets mid, stype and mName extras; mName differs from the row label,
        // so it comes from the lesson data rather than from the clicked text.
        Intent teachers = nextStarted(TeacherListActivity.class);
        assertEquals("3112", teachers.getStringExtra("mid"));
        assertEquals("31", teachers.getStringExtra("stype"));
        assertEquals("Introducing yourself", teachers.getStringExtra("mName"));
    }

    @Test
    public void collectedTextbookShowsUnderCollected() throws Exception {
        TestServer.logIn();
        // Removes "31" from fav if the array exists, so a favourite left over from another run
        // does not show under collected before the click.
        JsonArray favs = store().mine("10001", "materials").has("fav")
                ? store().mine("10001", "materials").getAsJsonArray("fav") : null;
        if (favs != null) {
            favs.remove(new JsonPrimitive("31"));
        }
        BookingClassActivity booking = Robolectric.buildActivity(BookingClassActivity.class).setup().get();
        waitForText(booking, "Everyday English 1");
        assertNull(find(page(booking, CollectionFragment.class), "Everyday English 1"));

        clickRow(page(booking, OtherFragment.class), "Everyday English 1");
        MaterialListActivity lessons = open(MaterialListActivity.class);
        waitForText(lessons, lessons.getString(R.string.collect_course));
        lessons.findViewById(R.id.collection).performClick();

        // First waits for the server's fav list to hold "31", then waits for the
        // CollectionFragment page to show the textbook, so a store change on its own cannot pass
        // the test.
        TestServer.waitFor(() -> store().mine("10001", "materials").getAsJsonArray("fav").contains(new JsonPrimitive("31")));
        TestServer.waitFor(() -> find(page(booking, CollectionFragment.class), "Everyday English 1") != null);
        assertEquals(lessons.getString(R.string.cancel_collect), ((android.widget.TextView) lessons.findViewById(R.id.collection)).getText().toString());
        // Removing "31" again leaves later tests with the textbook uncollected.
        store().mine("10001", "materials").getAsJsonArray("fav").remove(new JsonPrimitive("31"));
    }
}
