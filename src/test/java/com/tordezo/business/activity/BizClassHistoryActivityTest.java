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

    @Test
    public void finishedClassOpensItsRecord() throws Exception {
        BizClassHistoryActivity history = open();
        ListView list = (ListView) history.findViewById(R.id.listView);
        TestServer.waitFor(() -> text(list, "Opening a meeting") != null);
        assertNotNull(text(list, "Anna"));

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
            store.classes.remove(seedClass);
        }
        try {
            BizClassHistoryActivity history = open();
            TestServer.waitFor(() -> TestServer.get().hits("V1/SmileBusinessApi/finishedClass") > 0
                    && history.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, history.findViewById(R.id.container_no_data).getVisibility());
        } finally {
            synchronized (store) {
                store.classes.add(seedClass);
            }
        }
    }
}
