/*
 * Walks through one log-out flow. The test logs in, opens BizHomeUnitListActivity, waits for its
 * units, opens PersonalActivity from the settings button, and then logs out. Both screens must
 * finish, LoginActivity must start, and the saved token must be empty. A fresh SplashActivity,
 * given four seconds, must then start LoginActivity as well. The @After method closes every screen
 * through AccountSupport, so activities from this test do not carry over.
 */
package com.tordezo.tool.userdeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.account.AccountSupport;
import com.tordezo.business.BizSupport;
import com.tordezo.business.activity.BizHomeUnitListActivity;
import com.tordezo.business.activity.PersonalActivity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.LoginActivity;
import com.tordezo.tool.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Log-out from the personal page clears the saved session, so the next start lands on the
 * log-in screen, not home.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileMangerTest {

    @After
    public void closeScreens() {
        AccountSupport.closeAll();
    }

    @Test
    public void logOutClearsTheSessionAndTheNextStartAsksToLogIn() throws Exception {
        TestServer.logIn();
        // This is set before any screen starts, so the splash run at the end sees a device that
        // has already started once.
        new AppFirstStartManager(RuntimeEnvironment.getApplication()).setIsFirstStartState(false);
        BizHomeUnitListActivity home = AccountSupport.start(BizHomeUnitListActivity.class, null);
        // the student logs out from a home that has loaded (its units show)
        final android.view.View units = home.getWindow().getDecorView();
        // Waiting for the "Meetings" unit text ensures the log-out happens from a home screen that
        // has finished loading.
        TestServer.waitFor(() -> !BizSupport.withText(units, "Meetings").isEmpty());
        // Clearing the queue makes the next started intent the one produced by the settings click,
        // not one left over from home's start-up.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        home.findViewById(R.id.setting).performClick();
        Intent personalIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), AccountSupport.screen(personalIntent));
        PersonalActivity personal = AccountSupport.start(PersonalActivity.class, personalIntent);

        personal.findViewById(R.id.logout).performClick();
        // Log-out work is posted to the main looper, so the looper is idled before the screens and
        // the token are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(personal.isFinishing());
        assertEquals(LoginActivity.class.getName(), AccountSupport.screen(AccountSupport.nextStarted()));
        assertTrue(home.isFinishing());
        // After log-out the token reads as an empty string.
        assertEquals("", UserProfileManger.getInstance(MyApplication.getInstance()).getToken());

        // The queue is cleared again so that the check below sees only what the splash screen
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AccountSupport.start(SplashActivity.class, null);
        // The splash screen moves on after a delay, and four seconds of looper time is enough for
        // it to start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(LoginActivity.class.getName(), AccountSupport.screen(AccountSupport.nextStarted()));
    }
}
