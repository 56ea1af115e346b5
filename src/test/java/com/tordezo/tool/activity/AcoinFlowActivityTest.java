/*
 * Seeds the logged-in student's shop data in the stub store with one A-coin record for the current
 * month. It checks that AcoinFlowActivity lists that record, then steps back one month and checks
 * for the empty-month row, the previous month's label and a visible next button. The store is
 * changed inside its own lock because the stub server may read it from another thread.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.shop.ShopSupport;
import com.tordezo.tool.OneToOneSupport;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The A-coin history shows the records of the month shown; the previous month is asked for
 * on its own and shows "no record" when it has none.
 */
@RunWith(RobolectricTestRunner.class)
public class AcoinFlowActivityTest {

    @Test
    public void eachMonthShowsItsOwnRecords() throws Exception {
        TestServer.logIn();
        Calendar now = Calendar.getInstance();
        Store store = TestServer.get().store();
        synchronized (store) {
            JsonObject shop = store.mine(ShopSupport.SID, "shop");
            JsonArray log = new JsonArray();
            JsonObject record = new JsonObject();
            // The record's month is formatted as yyyy-MM from now, so it falls in the month the
            // screen opens on; create_time is whole seconds, hence the division by 1000.
            record.addProperty("month", new SimpleDateFormat("yyyy-MM").format(now.getTime()));
            record.addProperty("type", "Gift");
            record.addProperty("acoin", "30");
            record.addProperty("create_time", String.valueOf(now.getTimeInMillis() / 1000));
            log.add(record);
            shop.add("acoinLog", log);
        }
        AcoinFlowActivity flow = Robolectric.buildActivity(AcoinFlowActivity.class).setup().get();
        ListView list = (ListView) flow.findViewById(R.id.list_acoin_log);
        // Each poll lays the list out, because ListView creates rows only on layout, and then
        // looks for the amount text that the screen builds from the record's acoin value.
        TestServer.waitFor(() -> {
            OneToOneSupport.layout(list);
            return ShopSupport.find(list, "+30A币") != null;
        });
        assertNotNull(ShopSupport.find(list, "Gift"));
        // While the current month is shown, the next-month button stays invisible.
        assertEquals(View.INVISIBLE, flow.findViewById(R.id.next).getVisibility());

        flow.findViewById(R.id.last).performClick();
        TestServer.waitFor(() -> {
            OneToOneSupport.layout(list);
            return ShopSupport.find(list, "没有记录") != null;
        });
        assertNull(ShopSupport.find(list, "+30A币"));
        // Moving now back one month mirrors the last button. Calendar.MONTH is zero-based, hence
        // the +1 when the expected label is built from pay_year and pay_month.
        now.add(Calendar.MONTH, -1);
        String shown = ((TextView) flow.findViewById(R.id.month)).getText().toString();
        assertEquals(now.get(Calendar.YEAR) + flow.getString(R.string.pay_year) + (now.get(Calendar.MONTH) + 1)
                + flow.getString(R.string.pay_month), shown);
        assertEquals(View.VISIBLE, flow.findViewById(R.id.next).getVisibility());
    }
}
