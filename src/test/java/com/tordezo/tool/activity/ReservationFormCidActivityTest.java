package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.book;
import static com.tordezo.tool.OneToOneSupport.bookSlot;
import static com.tordezo.tool.OneToOneSupport.classOf;
import static com.tordezo.tool.OneToOneSupport.clearUpcoming;
import static com.tordezo.tool.OneToOneSupport.open;
import static com.tordezo.tool.OneToOneSupport.timeCell;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.tool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J15: booking, step 3: a teacher's free time slots, the tool, and the booking itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationFormCidActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.logIn();
        clearUpcoming();
    }

    @After
    public void tearDown() {
        clearUpcoming();
    }

    /** Ben's slots for lesson 3112 in the app classroom, as the teacher list opens them. */
    private static ReservationFormCidActivity form() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReservationFormCidActivity.class);
        intent.putExtra("mid", "3112");
        intent.putExtra("useTool", 9);
        intent.putExtra("teacherId", "202");
        intent.putExtra("teacherName", "Ben");
        intent.putExtra("teacherPercent", "95");
        intent.putExtra("teacherType", 2);
        intent.putExtra("isFromTeacherDetail", 1);
        ReservationFormCidActivity form = Robolectric.buildActivity(ReservationFormCidActivity.class, intent).setup().get();
        // loaded once Ben's other free slot, in three days at 10:00, can be ticked and tomorrow's
        // 10:00, not his, cannot (before his times come every box can be ticked)
        final ListView times = (ListView) form.findViewById(R.id.list_menu);
        TestServer.waitFor(() -> timeCell(times, "10:00", R.id.tv_four).isEnabled()
                && !timeCell(times, "10:00", R.id.tv_two).isEnabled());
        return form;
    }

    @Test
    public void bookedClassShowsInTheUpcomingListAndTakesTheSlot() throws Exception {
        ReservationFormCidActivity form = form();
        assertEquals("Ben", ((android.widget.TextView) form.findViewById(R.id.list_favorites_tv_name)).getText().toString());

        bookSlot(form, "19:00", R.id.tv_two);

        TestServer.waitFor(() -> classOf("9011") != null);
        JsonObject booked = classOf("9011");
        assertEquals("3112", booked.get("mid").getAsString());
        assertEquals("9", booked.get("use_tool").getAsString());
        TabMainActivity home = open(TabMainActivity.class);
        waitForText(home, "Introducing yourself");
        // the slot is no longer offered
        ReservationFormCidActivity again = form();
        assertFalse(timeCell((ListView) again.findViewById(R.id.list_menu), "19:00", R.id.tv_two).isEnabled());
    }

    @Test
    public void noSlotChosenBooksNothing() throws Exception {
        ReservationFormCidActivity form = form();

        form.findViewById(R.id.tvReservation).performClick();

        assertEquals(form.getString(R.string.please_choose_time), ShadowToast.getTextOfLatestToast());
        assertNull(classOf("9011"));
    }

    @Test
    public void withoutFreeTrialsOrACoinTheBookingIsRefused() throws Exception {
        // both free trial classes are used up; the student has no A-coin
        book("201", "9001", "3111");
        book("201", "9003", "3111");
        ReservationFormCidActivity form = form();

        bookSlot(form, "19:00", R.id.tv_two);

        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("not enough A-coin"));
        assertNull(classOf("9011"));
    }
}
