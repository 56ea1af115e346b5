/*
 * Checks that the price list of catalog 1 shows its one package priced ¥600. Tapping that row
 * starts the payment screen with the package id "51" as its extra. The list sits inside a
 * sticky-header view, so the test reads and clicks the wrapped plain list and lays it out before
 * using its rows.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.tordezo.TestServer;
import com.tordezo.shop.ShopSupport;
import com.tordezo.tool.OneToOneSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The price list of a catalog shows its packages with price; a package opens the payment
 * screen with its id.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceListActivityTest {

    @Test
    public void aCatalogsPackagesAreListedAndOpenPayment() throws Exception {
        TestServer.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceListActivity.class);
        intent.putExtra("catalog", 1);
        PriceListActivity prices = Robolectric.buildActivity(PriceListActivity.class, intent).setup().get();
        // Rows live in the plain list wrapped by the sticky-header view, so lookups and clicks go
        // to the wrapped list.
        ListView list = ((StickyListHeadersListView) prices.findViewById(R.id.list)).getWrappedList();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        // Laying out the list creates the row views, so the row text can be found and clicked.
        OneToOneSupport.layout(list);
        ShopSupport.clearStarted();

        ShopSupport.clickRow(list, "¥600");

        Intent pay = ShopSupport.nextStarted(PayActivity.class);
        assertEquals("51", pay.getStringExtra("id"));
        // The list is laid out again after the click before its row text is read.
        OneToOneSupport.layout(list);
        assertEquals("General English, 1 class a day", ShopSupport.find(list, "General English").getText().toString());
    }
}
