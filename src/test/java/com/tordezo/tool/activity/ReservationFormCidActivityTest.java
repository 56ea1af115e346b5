package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.book;
import static com.tordezo.tool.OneToOneSupport.bookSlot;
import static com.tordezo.tool.OneToOneSupport.classOf;
import static com.tordezo.tool.OneToOneSupport.clearUpcoming;
import static com.tordezo.tool.OneToOneSupport.clickDialog;
import static com.tordezo.tool.OneToOneSupport.longClickRow;
import static com.tordezo.tool.OneToOneSupport.noticeRead;
import static com.tordezo.tool.OneToOneSupport.open;
import static com.tordezo.tool.OneToOneSupport.timeCell;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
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
 * Booking, step 3: a teacher's free time slots, the tool, and the booking itself; with a
 * class package a class takes one of the package's classes of the teacher's catalog.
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

    /** A teacher's slots for a lesson in the app classroom, as the teacher list opens them. */
    private static ReservationFormCidActivity form(String teacherId, String name, int type, String mid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReservationFormCidActivity.class);
        intent.putExtra("mid", mid);
        intent.putExtra("useTool", 9);
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("teacherName", name);
        intent.putExtra("teacherPercent", "95");
        intent.putExtra("teacherType", type);
        intent.putExtra("isFromTeacherDetail", 1);
        return Robolectric.buildActivity(ReservationFormCidActivity.class, intent).setup().get();
    }

    /** Ben's slots for lesson 3112. */
    private static ReservationFormCidActivity form() throws Exception {
        ReservationFormCidActivity form = form("202", "Ben", 2, "3112");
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

    /** Anna's slots for lesson 3111, once loaded with the Philippine classes left in Max's package. */
    private static ReservationFormCidActivity annaForm(int classesLeft) throws Exception {
        ReservationFormCidActivity form = form("201", "Anna", 1, "3111");
        waitForText(form, form.getString(R.string.philippines_discount) + classesLeft + form.getString(R.string.discount_num));
        final ListView times = (ListView) form.findViewById(R.id.list_menu);
        // her times are loaded once tomorrow's 10:00, not hers, cannot be ticked
        TestServer.waitFor(() -> !timeCell(times, "10:00", R.id.tv_two).isEnabled());
        return form;
    }

    @Test
    public void aClassTakesOneOfThePackagesClassesAndCancellingGivesItBack() throws Exception {
        TestServer.logIn("13800000003", "max456");
        noticeRead("10003");
        ReservationFormCidActivity form = annaForm(36);
        timeCell((ListView) form.findViewById(R.id.list_menu), "09:00", R.id.tv_two).performClick();

        bookSlot(form, "20:00", R.id.tv_three);

        TabMainActivity home = open(TabMainActivity.class);
        waitForText(home, "Hello and goodbye");
        annaForm(34);
        assertEquals(120, TestServer.get().student("13800000003").get("acoin").getAsInt());
        longClickRow((ListView) home.findViewById(R.id.list_course), "Hello and goodbye");
        clickDialog(DialogAction.POSITIVE);
        TestServer.waitFor(() -> home.getString(R.string.cancel_success).equals(ShadowToast.getTextOfLatestToast()));
        annaForm(35);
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
