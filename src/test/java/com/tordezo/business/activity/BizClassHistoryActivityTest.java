/*
 * Tests the list of past business classes against the test server, logging in before every test.
 * One test checks the seeded class's row, and that a click opens its record with id 8001. One
 * removes the seeded class to see the empty view, and puts it back in finally. One adds ten copies
 * to check paging with a page size of ten. The 11 records give 10 rows plus a footer, then 11 plus
 * the footer, then a third request that brings nothing, after which scrolling sends no more
 * requests.
 */
package com.tordezo.business.activity;

import static com.tordezo.business.BizStepSupport.start;
import static com.tordezo.business.BizStepSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.business.BizStepSupport;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * B16: the past business classes list the finished class 8001, which opens its record; with none,
 * the empty view shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BizClassHistoryActivityTest {

    @Before
    public void logIn() throws Exception {
        TestServer.logIn();
    }

    private static BizClassHistoryActivity open() {
        return start(BizClassHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), BizClassHistoryActivity.class));
    }

    /** From the top, drags the list up a little at a time, as a finger does, until its end shows. */
    private static void scrollToEnd(ListView list) throws Exception {
        // Starting from the top makes every call scroll through the whole list in small steps, so
        // paging is reached the way a finger reaches it.
        list.setSelection(0);
        TestServer.waitFor(() -> true);
        // The count includes the footer, so the loop stops once the footer is visible; the
        // 1000-step cap of 20 px ends it even if the end never shows.
        for (int i = 0; i < 1000 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(20);
            TestServer.waitFor(() -> true);
        }
    }

    @Test
    public void finishedClassOpensItsRecord() throws Exception {
        BizClassHistoryActivity history = open();
        ListView list = (ListView) history.findViewById(R.id.listView);
        TestServer.waitFor(() -> text(list, "Opening a meeting") != null);
        assertNotNull(text(list, "Anna"));

        // Only the seeded class is in the list here, so row 0 is class 8001.
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent next = BizStepSupport.next();
        assertEquals(BizClassRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8001L, next.getLongExtra(BizClassRecordActivity.EXTRA_CLASS_ID, 0));
    }

    @Test
    public void noClassesShowTheEmptyView() throws Exception {
        Store store = TestServer.get().store();
        JsonObject seedClass = store.classOf("10001", "8001");
        synchronized (store) {
            // Removed under the lock and added back in finally, so a failing assert cannot leave
            // later tests without the seeded class.
            store.classes.remove(seedClass);
        }
        try {
            BizClassHistoryActivity history = open();
            // Both the request count and the visible main layout are awaited, so the response has
            // been handled before the empty view is checked.
            TestServer.waitFor(() -> TestServer.get().hits("V1/SmileBusinessApi/finishedClass") > 0
                    && history.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, history.findViewById(R.id.container_no_data).getVisibility());
        } finally {
            synchronized (store) {
                store.classes.add(seedClass);
            }
        }
    }

    @Test
    public void scrollingToTheEndShowsTheNextPageAndStopsAtAnEmptyOne() throws Exception {
        Store store = TestServer.get().store();
        synchronized (store) {
            for (int i = 1; i <= 10; i++) {
                // deepCopy keeps the seeded class as it was; copy i gets id 8100 + i (8101 to
                // 8110) and a begin_time i * 60 later than the seed's.
                JsonObject c = store.classOf("10001", "8001").deepCopy();
                c.addProperty("id", "" + (8100 + i));
                c.addProperty("begin_time", Store.lng(c, "begin_time") + i * 60);
                store.classes.add(c);
            }
        }
        BizClassHistoryActivity history = open();
        ListView list = (ListView) history.findViewById(R.id.listView);
        // Waiting for the loading dialog to close as well means the count is read only once the
        // first page has settled.
        TestServer.waitFor(() -> list.getCount() > 1 && !ShadowDialog.getLatestDialog().isShowing());
        // 11 records are stored, but a page holds 10, shown with the footer as 11 items.
        assertEquals("first page and footer", 10 + 1, list.getCount());

        scrollToEnd(list);
        // The second page brings the one record left: 11 rows plus the footer make 12.
        TestServer.waitFor(() -> list.getCount() == 11 + 1);
        scrollToEnd(list);
        // The third request returns an empty page; waiting for its dialog to close makes sure the
        // list has handled it.
        TestServer.waitFor(() -> TestServer.get().hits("V1/SmileBusinessApi/finishedClass") == 3
                && !ShadowDialog.getLatestDialog().isShowing());
        // After the empty page, scrolling to the end again must not send a fourth request or
        // change the count.
        scrollToEnd(list);
        assertEquals(3, TestServer.get().hits("V1/SmileBusinessApi/finishedClass"));
        assertEquals(11 + 1, list.getCount());
    }
}
