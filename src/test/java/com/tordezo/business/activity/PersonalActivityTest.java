/*
 * Reaches the account screen the way a student does, then checks two of its actions. Setup logs
 * in, builds the home list, waits for its "Meetings" text, taps the settings button and builds
 * PersonalActivity from the intent that tap started. One test follows the buy row to
 * BuyMokaLessonActivity. The other logs out and expects the screen to finish, LoginActivity to
 * start and the stored token to be empty.
 */
package com.tordezo.business.activity;

import static com.tordezo.business.BizSupport.nextStarted;
import static com.tordezo.business.BizSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.tordezo.TestServer;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.BuyMokaLessonActivity;
import com.tordezo.tool.activity.LoginActivity;
import com.tordezo.tool.userdeta.UserProfileManger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * B3: my account page, opened from the home's settings button.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {
    private PersonalActivity account;
    /**
     * Kept as a controller, not just the activity, so closeHome can drive it through pause, stop
     * and destroy.
     */
    private ActivityController<BizHomeUnitListActivity> home;

    @Before
    public void openFromHome() throws Exception {
        TestServer.logIn();
        home = Robolectric.buildActivity(BizHomeUnitListActivity.class).setup();
        View root = home.get().getWindow().getDecorView();
        // The wait holds until the "Meetings" text appears, so settings is not tapped on a
        // half-loaded home list.
        TestServer.waitFor(() -> !withText(root, "Meetings").isEmpty());
        home.get().findViewById(R.id.setting).performClick();
        Intent next = nextStarted();
        // If the button opened any other screen, setup fails here, before a test touches the
        // account view.
        assertEquals(PersonalActivity.class.getName(), next.getComponent().getClassName());
        account = Robolectric.buildActivity(PersonalActivity.class, next).setup().get();
    }

    /** A home left open stays subscribed to the event bus the tests share, and acts on later tests. */
    @After
    public void closeHome() {
        home.pause().stop().destroy();
    }

    @Test
    public void unpaidStudentIsOfferedTheCourse() {
        View buy = account.findViewById(R.id.rl_my_buy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        assertEquals(BuyMokaLessonActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logOutReturnsToLogIn() throws Exception {
        account.findViewById(R.id.logout).performClick();
        // The condition is true at once, so this only hands control to TestServer's wait before
        // the finish, activity and token checks run.
        TestServer.waitFor(() -> true);

        assertTrue(account.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(TextUtils.isEmpty(UserProfileManger.getInstance(RuntimeEnvironment.getApplication()).getToken()));
    }
}
