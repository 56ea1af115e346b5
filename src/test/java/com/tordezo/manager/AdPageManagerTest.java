/*
 * Drives the splash ad through the app's own screens, editing the server's "splash" object for
 * each test. Setup logs in and marks the app as past its first start. Each test edits the splash
 * entry, starts the home shell so it fetches the ad, then starts SplashActivity. One test expects
 * the ad to show, nothing to start within two seconds, and a tap to start WebViewActivity with the
 * ad's url and then the home list. The other sets end_time in the past and expects no splash info
 * and a hidden ad layout.
 */
package com.tordezo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.account.AccountSupport;
import com.tordezo.business.activity.BizHomeUnitListActivity;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.SplashActivity;
import com.tordezo.tool.activity.TabMainActivity;
import com.tordezo.tool.activity.WebViewActivity;
import com.tordezo.tool.userdeta.AppFirstStartManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The splash ad. The home shell downloads the server's splash after log-in and caches it; the
 * next start shows it for its duration, and a tap opens its url. Outside its begin/end window it
 * is not shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPageManagerTest {
    private ApiServer server;
    private JsonObject seedSplash;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // A deep copy, so the setSplash edits made on the live object leave this saved seed
        // unchanged for restoreSeed.
        seedSplash = server.store().object("splash").deepCopy();
        TestServer.logIn();
        new AppFirstStartManager(RuntimeEnvironment.getApplication()).setIsFirstStartState(false);
    }

    @After
    public void restoreSeed() {
        // Puts the seed copy back under "splash" so the next test starts from the original ad.
        // Like every store edit in this class, it holds the store's lock.
        synchronized (server.store()) {
            server.store().seed.add("splash", seedSplash);
        }
    }

    private void setSplash(String key, String value) {
        synchronized (server.store()) {
            server.store().object("splash").addProperty(key, value);
        }
    }

    /** Starts the home shell and waits until it has fetched the splash ad. */
    private void startHomeShell() throws Exception {
        // Counting hits first makes the wait end on a new splash request, not on one made by an
        // earlier start.
        int before = server.hits("V1/AppInfo/splash");
        AccountSupport.start(TabMainActivity.class, null);
        TestServer.waitFor(() -> server.hits("V1/AppInfo/splash") > before);
    }

    @Test
    public void downloadedAdShowsForItsDurationAndTapOpensItsUrl() throws Exception {
        String adUrl = server.url("files/share.png");
        setSplash("url", adUrl);
        startHomeShell();
        final AdPageManager ads = AdPageManager.getInstance();
        // A non-null image path means the ad's picture has been downloaded and cached.
        TestServer.waitFor(() -> ads.getSplashImagePath(ads.getSplashInfo()) != null);
        // Clears the activities the home shell started, so the later reads see only what the
        // splash screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        SplashActivity splash = AccountSupport.start(SplashActivity.class, null);
        final View ad = splash.findViewById(R.id.splashLayout);
        TestServer.waitFor(() -> ad.getVisibility() == View.VISIBLE);
        // Two seconds in, nothing has been started, so the ad is still on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        splash.findViewById(R.id.show_background).performClick();
        // The ad's page, started on top of the home screen.
        Intent web = AccountSupport.nextStarted();
        assertEquals(WebViewActivity.class.getName(), AccountSupport.screen(web));
        assertEquals(adUrl, web.getStringExtra(WebViewActivity.WEB_URL));
        assertEquals(BizHomeUnitListActivity.class.getName(), AccountSupport.screen(AccountSupport.nextStarted()));
    }

    @Test
    public void adOutsideItsWindowIsNotShown() throws Exception {
        // end_time is in seconds since the epoch, here 60 below the current time, so the ad's
        // window has already closed.
        setSplash("end_time", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        startHomeShell();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AdPageManager.getInstance().getSplashInfo());

        SplashActivity splash = AccountSupport.start(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, splash.findViewById(R.id.splashLayout).getVisibility());
    }
}
