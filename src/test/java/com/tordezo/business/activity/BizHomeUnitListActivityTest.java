/*
 * Drives the home screen against the test server and follows where a tapped lesson leads. Before
 * each test, the home is built for the default login and the test waits until the unit list shows
 * "Meetings", because the list arrives after setup returns. Each test taps a unit to bring up its
 * lessons and checks the row's lock icon. It then taps the row and reads the intent started next
 * through BizSupport.nextStarted. The paid-student test tears down the default home and builds a
 * new one under another login; closeHome then destroys whichever home the field holds.
 */
package com.tordezo.business.activity;

import static com.tordezo.business.BizSupport.clickable;
import static com.tordezo.business.BizSupport.nextStarted;
import static com.tordezo.business.BizSupport.textView;
import static com.tordezo.business.BizSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tordezo.TestServer;
import com.tordezo.business.BizSupport;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.BuyMokaLessonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * B1: the home lists the business units; a unit opens to its lessons; a free lesson opens its
 * learning circle, a paid one asks a student who has bought nothing to buy instead, and opens for
 * a student who paid for the course.
 */
@RunWith(RobolectricTestRunner.class)
public class BizHomeUnitListActivityTest {
    /**
     * The home's decor view, searched by text for unit and lesson rows; it is reassigned when a
     * test rebuilds the home.
     */
    private View root;
    /**
     * Kept so closeHome and the paid-student test can walk the activity down through pause, stop
     * and destroy.
     */
    private ActivityController<BizHomeUnitListActivity> home;

    @Before
    public void openHome() throws Exception {
        TestServer.logIn();
        home = Robolectric.buildActivity(BizHomeUnitListActivity.class).setup();
        root = home.get().getWindow().getDecorView();
        TestServer.waitFor(() -> !withText(root, "Meetings").isEmpty());
    }

    /** A home left open stays subscribed to the event bus the tests share, and acts on later tests. */
    @After
    public void closeHome() {
        home.pause().stop().destroy();
    }

    @Test
    public void freeLessonOpensItsLearningCircle() throws Exception {
        // Confirms the lesson is hidden before the unit is tapped, so the later wait proves the
        // tap brought it up.
        assertTrue(withText(root, "Opening a meeting").isEmpty());
        clickable(textView(root, "Meetings")).performClick();
        TestServer.waitFor(() -> !withText(root, "Opening a meeting").isEmpty());

        View row = clickable(textView(root, "Opening a meeting"));
        // A GONE lock marks the lesson as free for this student.
        assertEquals(View.GONE, row.findViewById(R.id.view_lesson_lock).getVisibility());
        row.performClick();

        Intent next = nextStarted();
        assertEquals(BizLearnCircleActivity.class.getName(), next.getComponent().getClassName());
        // The extras default to 0 when missing, so lesson 4111 of unit 411 must really be sent to
        // the circle.
        assertEquals(4111, next.getIntExtra(BizLearnCircleActivity.EXTRA_LESSON_ID, 0));
        assertEquals(411, next.getIntExtra(BizLearnCircleActivity.EXTRA_UNIT_ID, 0));
    }

    @Test
    public void paidLessonAsksToBuyInstead() throws Exception {
        clickable(textView(root, "Phone calls")).performClick();
        TestServer.waitFor(() -> !withText(root, "Making a call").isEmpty());

        View row = clickable(textView(root, "Making a call"));
        // For the default student the paid lesson shows its lock, and the tap below opens a dialog
        // instead of the circle.
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_lesson_lock).getVisibility());
        row.performClick();
        // The dialog appears after the tap rather than during it, so the test polls for it before
        // casting.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().contains("VIP"));
        // The positive button of the buy prompt leads to the lesson purchase screen checked below.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestServer.waitFor(() -> true);
        Intent next = nextStarted();
        assertEquals(BuyMokaLessonActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void paidLessonOpensForAStudentWhoPaid() throws Exception {
        // The default home is destroyed first so that only one home at a time stays on the shared
        // event bus.
        home.pause().stop().destroy();
        // Logs in the student who paid for the course; the new home below is built under this
        // login.
        TestServer.logIn("13800000003", "max456");
        home = Robolectric.buildActivity(BizHomeUnitListActivity.class).setup();
        root = home.get().getWindow().getDecorView();
        TestServer.waitFor(() -> !withText(root, "Phone calls").isEmpty());
        clickable(textView(root, "Phone calls")).performClick();
        TestServer.waitFor(() -> !withText(root, "Making a call").isEmpty());

        View row = clickable(textView(root, "Making a call"));
        // For this student the same paid lesson shows no lock.
        assertEquals(View.GONE, row.findViewById(R.id.view_lesson_lock).getVisibility());
        row.performClick();

        Intent next = nextStarted();
        assertEquals(BizLearnCircleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4121, next.getIntExtra(BizLearnCircleActivity.EXTRA_LESSON_ID, 0));
        // the circle gets the paid lesson's steps from the server: its film opens
        BizLearnCircleActivity circle = Robolectric.buildActivity(BizLearnCircleActivity.class, next).setup().get();
        // Child 0 of the ring is the lesson's first step, here its film, step 41211.
        BizSupport.ring(circle).getChildAt(0).performClick();
        next = nextStarted();
        assertEquals(BizVideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(41211, next.getIntExtra(BizVideoPlayActivity.EXTRA_STEP_ID, 0));
    }
}
