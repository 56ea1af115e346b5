/*
 * Robolectric tests of the teacher list screen, which is started with the same lesson extras the
 * lesson list passes and talks to TestServer. setUp logs in, builds the screen and waits for its
 * first teacher request, so every test starts from a loaded first page. The tests reach teachers
 * in two ways: by a time picked in the popup, or through the name search screen. A chosen teacher
 * must lead to the slot form carrying the teacher id and the unchanged lesson id. The helpers tap
 * and swipeUp send hand-made touch events to a list, because the tests also cover re-layout during
 * a pending reply and loading the next page at the end of the list.
 */
package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.bookSlot;
import static com.tordezo.tool.OneToOneSupport.classOf;
import static com.tordezo.tool.OneToOneSupport.clearUpcoming;
import static com.tordezo.tool.OneToOneSupport.clickRow;
import static com.tordezo.tool.OneToOneSupport.find;
import static com.tordezo.tool.OneToOneSupport.timeCell;
import static com.tordezo.tool.OneToOneSupport.nextStarted;
import static com.tordezo.tool.OneToOneSupport.open;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tordezo.TestServer;
import com.tordezo.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Booking, step 2: the teachers free at a chosen time, or found by name; a teacher goes on to
 * the time slots with the lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherListActivityTest {

    /**
     * Rebuilt by setUp before each test, so no screen state carries from one test to the next.
     */
    private TeacherListActivity teachers;

    @Before
    public void setUp() throws Exception {
        // The session has to exist before setup() runs the screen, since the first teacher request
        // goes out during setup.
        TestServer.logIn();
        // as the lesson list starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherListActivity.class);
        intent.putExtra("stype", "31");
        intent.putExtra("cName", "General English");
        intent.putExtra("tName", "Everyday English 1");
        intent.putExtra("mName", "Introducing yourself");
        // The lesson id the screen carries. The tests check that it arrives unchanged in the slot
        // form's extras and in the booked class.
        intent.putExtra("mid", "3112");
        teachers = Robolectric.buildActivity(TeacherListActivity.class, intent).setup().get();
        // Without this wait the first test's assertNull for Anna could pass only because nothing
        // had loaded yet.
        TestServer.waitFor(() -> TestServer.get().hits("V2/Teachers") > 0);
    }

    /**
     * Picks tomorrow at 09:00, when only Anna is free in the seed. Tapping her must start the slot
     * form with her id "201" and the lesson id.
     */
    @Test
    public void teachersFreeAtTheChosenTimeCanBeBooked() throws Exception {
        View list = teachers.findViewById(R.id.teacher_main);
        // nobody teaches today in the seed
        assertNull(find(list, "Anna"));

        teachers.findViewById(R.id.txt_time).performClick();
        // The time picker is a PopupWindow outside the activity's view tree, so its list is
        // reached through the application shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // tomorrow's column at 09:00
        timeCell((ListView) popup.getContentView().findViewById(R.id.list_menu), "09:00", R.id.tv_two).performClick();

        // waitForText polls until the reply for the chosen time has been handled and Anna's row is
        // shown.
        waitForText(teachers, "Anna");
        assertNull(find(teachers.findViewById(R.id.teacher_main), "Ben"));
        clickRow(teachers.findViewById(R.id.teacher_main), "Anna");
        // Only the started intent is checked here; the form itself is not built in this test.
        Intent form = nextStarted(ReservationFormCidActivity.class);
        assertEquals("201", form.getStringExtra("teacherId"));
        assertEquals("3112", form.getStringExtra("mid"));
    }

    /**
     * The typed "be" must match Ben but not Anna. The test then books Ben's slot all the way to
     * the server and removes the booking at the end.
     */
    @Test
    public void searchByNameFindsTheTeacher() throws Exception {
        teachers.findViewById(R.id.teacher_name_search).performClick();
        // The search button starts a separate screen; open builds that screen from the started
        // intent so the test can drive it.
        SearchTeacherFromNameActivity search = open(SearchTeacherFromNameActivity.class);

        ((EditText) search.findViewById(R.id.editforsearch)).setText("be");
        search.findViewById(R.id.teacher_name_search).performClick();

        waitForText(search, "Ben");
        assertNull(find(search.findViewById(R.id.find_teacher_list), "Anna"));
        clickRow(search.findViewById(R.id.find_teacher_list), "Ben");
        ReservationFormCidActivity form = open(ReservationFormCidActivity.class);
        assertEquals("202", form.getIntent().getStringExtra("teacherId"));

        // Ben's slot in three days at 10:00, for the lesson chosen before
        bookSlot(form, "10:00", R.id.tv_four);
        // Booking replies come back asynchronously, so the test polls the server store until slot
        // 9012 holds a class.
        TestServer.waitFor(() -> classOf("9012") != null);
        assertEquals("3112", classOf("9012").get("mid").getAsString());
        // This test books a class, so it removes the booking to leave the seed unchanged for the
        // other tests.
        clearUpcoming();
    }

    /**
     * A second search must replace the first result list: after "ann", Anna is shown, Ben is gone,
     * and her row starts the form with her id.
     */
    @Test
    public void aSecondSearchByNameShowsItsOwnResults() throws Exception {
        teachers.findViewById(R.id.teacher_name_search).performClick();
        SearchTeacherFromNameActivity search = open(SearchTeacherFromNameActivity.class);
        EditText input = (EditText) search.findViewById(R.id.editforsearch);
        input.setText("be");
        search.findViewById(R.id.teacher_name_search).performClick();
        waitForText(search, "Ben");

        input.setText("ann");
        search.findViewById(R.id.teacher_name_search).performClick();
        // a tap on the list while the reply is on its way lays its rows out again
        ListView list = (ListView) search.findViewById(R.id.find_teacher_list);
        // The tap lands while the "ann" reply may still be pending and forces the rows to be laid
        // out again. clickRow must then still find Anna.
        tap(list);
        clickRow(list, "Anna");
        assertNull(find(list, "Ben"));
        assertEquals("201", nextStarted(ReservationFormCidActivity.class).getStringExtra("teacherId"));
    }

    @Test
    public void anEmptyNextPageStopsTheFooterSpinner() throws Exception {
        teachers.findViewById(R.id.txt_time).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        timeCell((ListView) popup.getContentView().findViewById(R.id.list_menu), "09:00", R.id.tv_two).performClick();
        waitForText(teachers, "Anna");

        // Anna is the only teacher then: scrolling to the end gets an empty page 2
        ListView list = (ListView) teachers.findViewById(R.id.list_pilipinas);
        // Counted before the swipe, so the waits below measure only the requests the swipes cause.
        int asked = TestServer.get().hits("V2/Teachers");
        swipeUp(list);
        TestServer.waitFor(() -> TestServer.get().hits("V2/Teachers") > asked);
        // The spinner is looked up under the list, where it sits in the list's footer.
        View spinner = list.findViewById(R.id.dataLoading);
        TestServer.waitFor(() -> spinner.getVisibility() == View.GONE);
        // and the next scroll to the end asks again
        swipeUp(list);
        // A count above asked + 1 shows a third request, so the empty page 2 did not block further
        // loading.
        TestServer.waitFor(() -> TestServer.get().hits("V2/Teachers") > asked + 1);
    }

    /** A quick tap on the first row of a list. */
    private static void tap(ListView list) {
        // Both events use t as their down time and event time, so the gesture lasts zero time and
        // is read as a tap, not a long press.
        long t = SystemClock.uptimeMillis();
        // Half the first row's bottom edge. For a first row spanning 0 to 120 px, y is 60.
        float y = list.getChildAt(0).getBottom() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, list.getWidth() / 2f, y, 0));
        }
    }

    /** A finger drags the list up from its first row and lets go. */
    private static void swipeUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // One pixel above the row's bottom keeps the down event inside the first row.
        float y = list.getChildAt(0).getBottom() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, each raising the finger by y/10. With y = 119, move 5 is at
            // 59.5 and move 10 reaches 0, so the content is dragged up by one row's height.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * y / 10, 0));
        }
        // The up comes at t + 400, 200 ms after the last move, at the list's top edge.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 0, 0));
        // Advances the main looper's clock by 2 s so the fling and the posted load-more work run
        // before the test checks requests.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }
}
