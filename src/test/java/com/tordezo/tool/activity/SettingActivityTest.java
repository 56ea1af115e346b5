/*
 * Checks the settings screen against the stub API server. After logging in as the default student,
 * it flips the push switch and waits for the success toast. It then confirms that the profile
 * manager's alert flag is 1, both right away and after a fresh log-in reloads the profile from the
 * server. A finally block puts gt_alert back to "0" in the server store for student 10001, so
 * later tests start with the switch off. Last, it taps the about row and the account row and
 * checks which activity each one starts.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SwitchCompat;

import com.tordezo.TestServer;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings: the push switch is saved on the server; the about page and the account open. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void pushSwitchIsSavedAndRowsOpenTheirScreens() throws Exception {
        TestServer.logIn();
        ApiServer server = TestServer.get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat push = (SwitchCompat) settings.findViewById(R.id.setting_sw_push);
        try {
            // Lily turned the push off
            assertFalse(push.isChecked());
            push.performClick();
            TestServer.waitFor(() -> settings.getString(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(push.isChecked());
            assertEquals(1, UserProfileManger.getInstance(settings).getGtAlert());
            // the next log-in brings the setting back
            TestServer.logIn();
            assertEquals(1, UserProfileManger.getInstance(settings).getGtAlert());
        } finally {
            // The reset is made under the store's lock, as elsewhere in these tests, and runs even
            // when an assertion above fails.
            synchronized (server.store()) {
                server.store().students.get("10001").addProperty("gt_alert", "0");
            }
        }

        settings.findViewById(R.id.setting_ll_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.setting_ll_account_and_password).performClick();
        assertEquals(AccountAndPasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
