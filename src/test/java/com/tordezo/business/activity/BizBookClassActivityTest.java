/*
 * Tests the booking screen reached from the part list of the one-to-one step. The first test books
 * tomorrow at 09:00 and checks the stored class's begin_time. It then hands the booking result
 * back to the part list and expects the booked-class screen to show part 2 and its teacher.
 * Finally it reopens booking with the same intent and expects the taken slot to yield only the
 * "choose a time" toast, with no extra booking request. The second test makes the chosen time
 * conflict before confirming, and expects a refusal, the screen kept open and nothing booked.
 */
package com.tordezo.business.activity;

import static com.tordezo.business.BizStepSupport.book;
import static com.tordezo.business.BizStepSupport.chooseTomorrow;
import static com.tordezo.business.BizStepSupport.classOfPart;
import static com.tordezo.business.BizStepSupport.start;
import static com.tordezo.business.BizStepSupport.tapStep;
import static com.tordezo.business.BizStepSupport.tomorrowAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.business.BizStepSupport;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * B12: booking a one-to-one part at a time of the schedule; the booked class then shows, and its
 * time is no longer offered.
 */
@RunWith(RobolectricTestRunner.class)
public class BizBookClassActivityTest {
    /**
     * Endpoint path whose hit count is read before and after a tap, to show the second booking
     * attempt never reached the server.
     */
    private static final String BOOK = "V3/SmileBusinessApi/bookClass";

    /**
     * Runs after every test, pass or fail, so a class booked by one test cannot leave a time
     * already taken for the next.
     */
    @After
    public void dropClasses() {
        BizStepSupport.dropBookedClasses();
    }

    /** Opens the booking screen of part 2 from the part list; returns {parts, booking intent}. */
    private static Object[] openBookingOfPart2() throws Exception {
        // The part list is started from the intent that tapping the ONE_ON_ONE_CLASS step
        // produces; clicking the part-2 row then starts the booking screen, whose intent
        // BizStepSupport.next() captures.
        BizPartChooseActivity parts = start(BizPartChooseActivity.class, tapStep(BizLearnCircleActivity.ONE_ON_ONE_CLASS));
        parts.findViewById(R.id.layout_part2).performClick();
        // The part list instance is returned along with the intent because the first test must
        // deliver the booking result to that same activity.
        return new Object[]{parts, BizStepSupport.next()};
    }

    @Test
    public void bookedClassShowsAndItsTimeIsTaken() throws Exception {
        Object[] opened = openBookingOfPart2();
        Intent bookingIntent = (Intent) opened[1];
        BizBookClassActivity booking = start(BizBookClassActivity.class, bookingIntent);
        chooseTomorrow(booking, "09:00");
        booking.findViewById(R.id.btn_action).performClick();
        // The screen finishes only once the server has answered, so the store is read after
        // isFinishing turns true.
        TestServer.waitFor(booking::isFinishing);

        JsonObject booked = classOfPart(41119);
        // tomorrowAt(9) is compared to the stored begin_time as a long, so both must use the same
        // time unit.
        assertEquals(tomorrowAt(9), Store.lng(booked, "begin_time"));
        assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());
        BizPartChooseActivity parts = (BizPartChooseActivity) opened[0];
        // Robolectric does not pass results between activities by itself; receiveResult delivers
        // the booking's code and intent as onActivityResult would, and that is what makes the part
        // list start the class-info screen.
        shadowOf(parts).receiveResult(bookingIntent, Activity.RESULT_OK, shadowOf(booking).getResultIntent());
        Intent shown = BizStepSupport.next();
        assertEquals(BizBookClassInfoActivity.class.getName(), shown.getComponent().getClassName());
        BizBookClassInfoActivity info = start(BizBookClassInfoActivity.class, shown);
        assertTrue(((TextView) info.findViewById(R.id.tv_class_name)).getText().toString().contains("Part 2"));
        assertFalse(((TextView) info.findViewById(R.id.tv_class_time)).getText().toString().isEmpty());
        assertEquals("Anna", ((TextView) info.findViewById(R.id.tv_teacher_name)).getText().toString());

        // the time is gone from the schedule: a tap on it chooses nothing
        BizBookClassActivity again = start(BizBookClassActivity.class, bookingIntent);
        chooseTomorrow(again, "09:00");
        // The count is read just before the tap so that the assert below proves the tap sent no
        // booking request.
        int hits = TestServer.get().hits(BOOK);
        again.findViewById(R.id.btn_action).performClick();
        // This toast appears when no slot is selected, which shows that chooseTomorrow found no
        // free 09:00 to pick.
        assertEquals(again.getString(R.string.biz_pls_choose_time), ShadowToast.getTextOfLatestToast());
        assertEquals(hits, TestServer.get().hits(BOOK));
    }

    @Test
    public void timeTakenMeanwhileIsRefusedAndTheScreenStays() throws Exception {
        BizBookClassActivity booking = start(BizBookClassActivity.class, (Intent) openBookingOfPart2()[1]);
        chooseTomorrow(booking, "10:00");
        // meanwhile the student gets another class at that time
        book(41119, 51112, tomorrowAt(10));
        // The booked record is taken before dropBookedClasses runs and re-added by hand with kind
        // "one", so the store holds a class at 10:00 that this test itself must remove in finally.
        JsonObject other = classOfPart(41119);
        BizStepSupport.dropBookedClasses();
        other.addProperty("kind", "one");
        // The store's class list is shared with the test server, so it is changed only under the
        // store's lock.
        synchronized (TestServer.get().store()) {
            TestServer.get().store().classes.add(other);
        }
        try {
            booking.findViewById(R.id.btn_action).performClick();
            // The refusal arrives asynchronously from the server, so the test polls for a toast
            // before reading it.
            TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);

            assertTrue(ShadowToast.getTextOfLatestToast().contains("can't be booked"));
            assertFalse(booking.isFinishing());
            // No class is found for 41119, since the other one was dropped and only its copy
            // re-added, which shows the refused request booked nothing.
            assertNull(classOfPart(41119));
        } finally {
            // Removes the hand-added copy by matching its id string, even when an assert failed,
            // so later tests see a schedule without it.
            synchronized (TestServer.get().store()) {
                TestServer.get().store().classes.removeIf(c -> Store.str(c, "id").equals(Store.str(other, "id")));
            }
        }
    }
}
