/*
 * Tests ChangePhoneActivity with "13800000001" as the current phone. The new number goes in
 * et_old_phone, the code button asks the stub server for an SMS code, and save submits that code
 * through the action_save menu item. A successful change moves student 10001's mobile on the
 * server and is undone in finally. The failures are checked step by step, from the local number
 * check to the server's refusal.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tordezo.TestServer;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone is changed with the SMS code sent to the new number (the other Change* screens
 * save a text as ChangeNameActivityTest does).
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneActivityTest {

    private static ChangePhoneActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePhoneActivity.class);
        intent.putExtra("textViewPhone", "13800000001");
        return Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().get();
    }

    /**
     * Fills the code field, fires the save item and runs the queued main-looper work before
     * returning.
     */
    private static void save(ChangePhoneActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_change_phone_code)).setText(code);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNewPhoneIsSavedWithItsSmsCode() throws Exception {
        TestServer.logIn();
        ApiServer server = TestServer.get();
        ChangePhoneActivity activity = open();
        try {
            ((EditText) activity.findViewById(R.id.et_old_phone)).setText("13900000031");
            activity.findViewById(R.id.btn_change_phone_get_code).performClick();
            // The code request is asynchronous, so the test waits until the stub server records a
            // code for the new number and then submits that exact code.
            TestServer.waitFor(() -> server.lastSmsCode("13900000031") != null);
            save(activity, server.lastSmsCode("13900000031"));
            TestServer.waitFor(activity::isFinishing);
            assertEquals("13900000031", server.student("13900000031").get("mobile").getAsString());
            assertEquals(activity.getString(R.string.phone_num_reset_remind), ShadowToast.getTextOfLatestToast());
        } finally {
            synchronized (server.store()) {
                // Restores student 10001's phone under the store lock so later logins use the
                // original number.
                server.store().students.get("10001").addProperty("mobile", "13800000001");
            }
        }
    }

    @Test
    public void aWrongCodeOrNumberChangesNothing() throws Exception {
        TestServer.logIn();
        ApiServer server = TestServer.get();
        ChangePhoneActivity activity = open();
        int smsBefore = server.hits("V1/Students/smsCode");
        ((EditText) activity.findViewById(R.id.et_old_phone)).setText("1390000003");
        activity.findViewById(R.id.btn_change_phone_get_code).performClick();
        assertEquals(activity.getString(R.string.mobile1), ShadowToast.getTextOfLatestToast());
        assertEquals(smsBefore, server.hits("V1/Students/smsCode"));

        ((EditText) activity.findViewById(R.id.et_old_phone)).setText("13900000032");
        // With a valid number, the code "12345" is refused on the screen with mobile2.
        save(activity, "12345");
        assertEquals(activity.getString(R.string.mobile2), ShadowToast.getTextOfLatestToast());
        int before = server.hits("V1/Students/saveMobile");
        int toasts = ShadowToast.shownToastCount();
        // A six-digit code passes the screen's checks, so this save reaches saveMobile; the test
        // waits for both the hit and a new toast, then checks that the stored phone is unchanged.
        save(activity, "000000");
        // the server's refusal shows
        TestServer.waitFor(() -> server.hits("V1/Students/saveMobile") > before && ShadowToast.shownToastCount() > toasts);
        assertFalse(activity.isFinishing());
        assertEquals("13800000001", server.store().students.get("10001").get("mobile").getAsString());
    }
}
