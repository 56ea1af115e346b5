/*
 * Sets student 10001's balance to 55 in the stub server, calls refreshAcoin, and expects both a
 * refreshCoin broadcast and a profile balance of 55. A registered receiver counts the broadcasts,
 * and the test waits on that count before it reads the profile.
 */
package com.tordezo.util;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.userdeta.UserProfileManger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The A-coin refresh that the pay and class screens ask for: the server's balance is kept in
 * the profile and the screens showing it are told by the refresh broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAcoinManagerTest {
    private ApiServer server;

    /**
     * Puts the seeded balance back to 0 after the test, undoing the 55 written below.
     */
    @After
    public void restoreSeed() {
        synchronized (server.store()) {
            server.store().students.get("10001").addProperty("acoin", 0);
        }
    }

    @Test
    public void refreshKeepsTheServersBalanceAndTellsTheScreens() throws Exception {
        server = TestServer.get();
        TestServer.logIn();
        synchronized (server.store()) {
            server.store().students.get("10001").addProperty("acoin", 55);
        }
        // A one-element array because the anonymous receiver must change a captured variable,
        // which has to be effectively final; the waitFor lambda reads the same slot.
        final int[] told = new int[1];
        MyApplication.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0]++;
            }
        }, new IntentFilter(RefreshActions.refreshCoin));

        UserAcoinManager.getInstance(MyApplication.getInstance()).refreshAcoin();
        // The broadcast marks the end of the refresh, so the profile is read only after at least
        // one arrives rather than straight after the asynchronous call returns.
        TestServer.waitFor(() -> told[0] > 0);
        assertEquals(55, UserProfileManger.getInstance(MyApplication.getInstance()).getAcoin());
    }
}
