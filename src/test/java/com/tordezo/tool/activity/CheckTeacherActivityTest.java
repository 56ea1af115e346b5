/*
 * Drives the teacher profile screen under Robolectric against the test server. Each test builds
 * the screen through profile, which logs in, passes teacher 201 named Anna in the intent and waits
 * for her introduction before returning. The tests then click a view and check one of three
 * things: the server's stored data, the next activity opened, or that the screen finishes. The
 * favourite test removes the fav entry both before and after it runs, and the booking test clears
 * upcoming classes at its end, so each test starts from the same store.
 */
package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.bookSlot;
import static com.tordezo.tool.OneToOneSupport.classOf;
import static com.tordezo.tool.OneToOneSupport.clearUpcoming;
import static com.tordezo.tool.OneToOneSupport.open;
import static com.tordezo.tool.OneToOneSupport.store;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tordezo.TestServer;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A teacher's profile: favourite, reviews, and on to the teacher's time slots.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckTeacherActivityTest {

    /**
     * When flag is not null it is sent as the isFromChooseTeacherTimeActivity extra. Null leaves
     * the extra out, which the first three tests rely on; the last test passes "1" instead.
     */
    private static CheckTeacherActivity profile(String flag) throws Exception {
        TestServer.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckTeacherActivity.class);
        intent.putExtra("teacherID", "201");
        intent.putExtra("teacherName", "Anna");
        if (flag != null) {
            intent.putExtra("isFromChooseTeacherTimeActivity", flag);
        }
        // setup() takes the activity through create, start and resume before get() hands it back.
        CheckTeacherActivity profile = Robolectric.buildActivity(CheckTeacherActivity.class, intent).setup().get();
        // Returning only once the introduction shows means callers can click at once, without a
        // wait of their own.
        waitForText(profile, "Anna has taught English for eight years.");
        return profile;
    }

    @Test
    public void favouriteIsKeptByTheServer() throws Exception {
        // The assertion further down reads this same object after the click, so it must track
        // later server changes. Removing fav starts the test with no favourites.
        JsonObject mine = store().mine("10001", "teachers");
        mine.remove("fav");
        CheckTeacherActivity profile = profile(null);
        TextView collect = (TextView) profile.findViewById(R.id.text_collect);
        assertEquals("收藏", collect.getText().toString());

        collect.performClick();

        // The label changes only after the click's request has been answered, so the test polls
        // instead of asserting straight away.
        TestServer.waitFor(() -> "已收藏".equals(collect.getText().toString()));
        assertTrue(mine.getAsJsonArray("fav").contains(new JsonPrimitive("201")));
        // The attention count reads 1, matching the single favourite just added.
        assertEquals("1", ((TextView) profile.findViewById(R.id.text_attention_rate)).getText().toString());
        // Removing fav again leaves the store as this test found it.
        mine.remove("fav");
    }

    @Test
    public void reviewsListTheStudentsComments() throws Exception {
        CheckTeacherActivity profile = profile(null);

        profile.findViewById(R.id.container_check_comments).performClick();

        // open takes the activity that the click started, here the review list.
        CommentListActivity reviews = open(CommentListActivity.class);
        waitForText(reviews, "Clear and patient.");
    }

    @Test
    public void chooseCourseBooksInTheTeachersTimeSlotsWithoutALesson() throws Exception {
        CheckTeacherActivity profile = profile(null);

        profile.findViewById(R.id.btn_choose_course).performClick();

        ReservationFormCidActivity form = open(ReservationFormCidActivity.class);
        bookSlot(form, "09:00", R.id.tv_two);
        // tomorrow at 09:00 is Anna's; the class's lesson is chosen later
        TestServer.waitFor(() -> classOf("9001") != null);
        assertEquals("201", classOf("9001").get("tid").getAsString());
        // clearUpcoming drops the booked class so that later tests start without it.
        clearUpcoming();
    }

    @Test
    public void openedFromTheTimeSlotsChooseCourseGoesBack() throws Exception {
        // With the flag "1", choosing a course closes the profile instead of opening the booking
        // form.
        CheckTeacherActivity profile = profile("1");

        profile.findViewById(R.id.btn_choose_course).performClick();

        // isFinishing being true shows that the click closed the screen.
        assertTrue(profile.isFinishing());
    }
}
