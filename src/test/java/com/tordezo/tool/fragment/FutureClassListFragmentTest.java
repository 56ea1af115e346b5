/*
 * Tests for the course tab's list of upcoming classes. Each test logs in and starts with no booked
 * classes; setUp also calls noticeRead for account "10001". Classes are booked straight into the
 * server store with book, and then the tab is opened. The tests cover cancelling a class from a
 * long press, a refused cancel, the empty view, and the date header's weekday in Beijing time.
 * tearDown removes any bookings, so the store's seed is the same for the next test.
 */
package com.tordezo.tool.fragment;

import static com.tordezo.tool.OneToOneSupport.book;
import static com.tordezo.tool.OneToOneSupport.classOf;
import static com.tordezo.tool.OneToOneSupport.clearUpcoming;
import static com.tordezo.tool.OneToOneSupport.clickDialog;
import static com.tordezo.tool.OneToOneSupport.find;
import static com.tordezo.tool.OneToOneSupport.longClickRow;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.OneToOneSupport;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.TabMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * The course tab lists the upcoming classes; a long press cancels one.
 */
@RunWith(RobolectricTestRunner.class)
public class FutureClassListFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestServer.logIn();
        // Cleared both here and in tearDown, so a test starts empty even if an earlier one left a
        // booking behind.
        clearUpcoming();
        OneToOneSupport.noticeRead("10001");
    }

    @After
    public void tearDown() {
        clearUpcoming();
    }

    @Test
    public void cancelledClassLeavesTheListAndFreesItsSlot() throws Exception {
        // Books teacher 202, Ben in the seed, into slot 9012 for lesson 3112, directly in the
        // store.
        book("202", "9012", "3112");
        TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        waitForText(home, "Introducing yourself");

        longClickRow((ListView) home.findViewById(R.id.list_course), "Introducing yourself");
        // Confirms the cancel dialog that the long press opens.
        clickDialog(DialogAction.POSITIVE);

        // Both the stored class and its row must be gone; polled because the cancel request is
        // asynchronous.
        TestServer.waitFor(() -> classOf("9012") == null && find(home.findViewById(R.id.list_course), "Introducing yourself") == null);
        assertEquals(home.getString(R.string.cancel_success), ShadowToast.getTextOfLatestToast());
        // the slot is free again: Ben's profile offers it
        JsonObject ben = OneToOneSupport.store().teacher("202");
        assertNotNull(Store.find(ben.getAsJsonArray("free_slots"), "id", "9012"));
    }

    @Test
    public void refusedCancelKeepsTheClassAndShowsWhy() throws Exception {
        book("202", "9012", "3112");
        // the class has begun: the server no longer lets it go
        synchronized (OneToOneSupport.store()) {
            // begin_time is in epoch seconds, so now minus 60 puts the class's start one minute in
            // the past.
            OneToOneSupport.store().classOf("10001", "9012").addProperty("begin_time", Store.now() - 60);
        }
        TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        waitForText(home, "Introducing yourself");

        longClickRow((ListView) home.findViewById(R.id.list_course), "Introducing yourself");
        clickDialog(DialogAction.POSITIVE);

        // Waits for any toast, then checks that it shows the server's refusal text exactly.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("this class has started and can't be cancelled", ShadowToast.getTextOfLatestToast());
        assertNotNull(classOf("9012"));
        assertNotNull(find(home.findViewById(R.id.list_course), "Introducing yourself"));
    }

    @Test
    public void noUpcomingClassShowsTheEmptyView() throws Exception {
        TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // Waits for the request and for the refresh spinner to stop, so the empty view is checked
        // after the reply has been handled.
        TestServer.waitFor(() -> TestServer.get().hits("V2/ClassRecords/bookedClass") > 0
                && !((android.support.v4.widget.SwipeRefreshLayout) home.findViewById(R.id.swipyrefreshlayout)).isRefreshing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_no_data).getVisibility());
    }

    @Test
    public void dateHeaderShowsTheWeekdayOfTheClassDay() throws Exception {
        book("202", "9012", "3112");
        TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        waitForText(home, "Introducing yourself");
        // the class's day in Beijing time, whatever the device's zone
        LocalDate day = Instant.ofEpochSecond(classOf("9012").get("begin_time").getAsLong()).atZone(ZoneId.of("GMT+08:00")).toLocalDate();
        waitForText(home, day + " " + day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINESE));
    }
}
