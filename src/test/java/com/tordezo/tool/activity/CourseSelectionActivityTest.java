/*
 * Robolectric tests that change a booked class's material through the class detail screen, working
 * against the test server. setUp logs in, clears upcoming classes and books class "9012" with
 * teacher "202" and material "3112", and tearDown clears them again, so each test starts from that
 * single booking. detail() opens the detail screen for the class and waits until it has loaded.
 * One test walks the textbook list and then the lesson list, and checks both the server's record
 * and the detail screen. The other moves the class start close and checks that a dialog refuses
 * the change.
 */
package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.book;
import static com.tordezo.tool.OneToOneSupport.classOf;
import static com.tordezo.tool.OneToOneSupport.clearUpcoming;
import static com.tordezo.tool.OneToOneSupport.clickRow;
import static com.tordezo.tool.OneToOneSupport.nextStarted;
import static com.tordezo.tool.OneToOneSupport.open;
import static com.tordezo.tool.OneToOneSupport.store;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tordezo.TestServer;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A booked class's material is changed from its detail: textbook, then lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseSelectionActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.logIn();
        // Clearing before booking means the booking does not sit beside classes left by an earlier
        // test.
        clearUpcoming();
        book("202", "9012", "3112");
    }

    @After
    public void tearDown() {
        clearUpcoming();
    }

    /**
     * Passes both extras the screen reads, "id" for the class and "teacherId", then waits for the
     * booked material's lesson text, so callers click on a loaded screen.
     */
    private static CourseDetailActivity detail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
        intent.putExtra("id", "9012");
        intent.putExtra("teacherId", "202");
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        waitForText(detail, "Introducing yourself");
        return detail;
    }

    @Test
    public void pickedLessonBecomesTheClassesMaterial() throws Exception {
        CourseDetailActivity detail = detail();

        detail.findViewById(R.id.couresdetail_ll_textbook).performClick();
        // peekNextStartedActivity leaves the queued intent in place, so open() can still find the
        // textbook screen that the click started.
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        CourseSelectionActivity books = open(CourseSelectionActivity.class);
        waitForText(books, "Everyday English 1");
        clickRow(books.getWindow().getDecorView(), "Everyday English 1");
        MaterialListActivity lessons = open(MaterialListActivity.class);
        waitForText(lessons, "Greet people and say goodbye");
        clickRow(lessons.getWindow().getDecorView(), "Greet people and say goodbye");

        // Polls the server's own record until the class's "mid" is 3111, the lesson picked, before
        // any screen is checked.
        TestServer.waitFor(() -> "3111".equals(classOf("9012").get("mid").getAsString()));
        // back to the class's detail, which is brought forward and shows the new lesson
        Intent back = nextStarted(CourseDetailActivity.class);
        // The manifest's singleTask launch mode makes the running detail instance take the new
        // intent instead of a fresh one being created. That is why the intent carries no "id" and
        // why the same detail object must show the new lesson.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), CourseDetailActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        assertNull(back.getStringExtra("id"));
        waitForText(detail, "Hello and goodbye");
    }

    @Test
    public void materialCannotChangeWithinTwoHoursOfTheClass() throws Exception {
        // Locking the store keeps this edit from interleaving with server threads that read it. It
        // sets the begin time 3600 after Store.now(), inside the two-hour limit.
        synchronized (store()) {
            store().classOf("10001", "9012").addProperty("begin_time", Store.now() + 3600);
        }
        CourseDetailActivity detail = detail();

        detail.findViewById(R.id.couresdetail_ll_textbook).performClick();

        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("the class starts within two hours and can no longer be changed",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // No screen was started, so the selection list never opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
