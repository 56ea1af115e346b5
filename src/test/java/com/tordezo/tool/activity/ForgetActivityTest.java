/*
 * Robolectric tests of the password reset screen against the test server. open() starts the screen
 * with the mobile as its "id" extra, and submit() fills the code and both password fields, then
 * taps send. The tests cover a good SMS code, which changes the password the server keeps; a wrong
 * code, which leaves it unchanged; unequal passwords, which are refused before any request; and an
 * unregistered mobile, which gets no code.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.tordezo.TestServer;
import com.tordezo.account.AccountSupport;
import com.tordezo.business.activity.BizHomeUnitListActivity;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.R;
import com.tordezo.util.CryptoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Reset a forgotten password with the code the server sends by SMS (the screen that nothing
 * starts, opened by intent with the mobile as its "id" extra).
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    private static ForgetActivity open(String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetActivity.class);
        intent.putExtra("id", mobile);
        return AccountSupport.start(ForgetActivity.class, intent);
    }

    /**
     * Fills all three fields before the tap, because the screen checks them together.
     */
    private static void submit(ForgetActivity forget, String code, String password, String again) {
        ((EditText) forget.findViewById(R.id.forget_activity_et_code)).setText(code);
        ((EditText) forget.findViewById(R.id.forget_activity_et_npsw0)).setText(password);
        ((EditText) forget.findViewById(R.id.forget_activity_et_npsw1)).setText(again);
        forget.findViewById(R.id.forget_activity_bt_sent).performClick();
    }

    @Test
    public void smsCodeSetsTheNewPassword() throws Exception {
        final ApiServer server = TestServer.get();
        // newAccount registers a fresh mobile with password "secret1" and returns the mobile.
        final String mobile = AccountSupport.newAccount("secret1");
        final ForgetActivity forget = open(mobile);
        assertEquals(mobile, ((EditText) forget.findViewById(R.id.forget_activity_et_phone)).getText().toString());
        forget.findViewById(R.id.forget_activity_bt_getcode).performClick();
        TestServer.waitFor(() -> server.lastSmsCode(mobile) != null);
        // Once the code is sent, the button shows a countdown that starts at 60 seconds.
        assertEquals("60秒", ((Button) forget.findViewById(R.id.forget_activity_bt_getcode)).getText().toString());

        submit(forget, server.lastSmsCode(mobile), "newpass1", "newpass1");
        TestServer.waitFor(forget::isFinishing);
        assertEquals(forget.getString(R.string.change_succeed), ShadowToast.getTextOfLatestToast());

        // logInOnScreen returns the started screen's class or the message shown. The new password
        // reaches the home screen and the old one gets the login1 refusal.
        assertEquals(BizHomeUnitListActivity.class.getName(), AccountSupport.logInOnScreen(mobile, "newpass1"));
        assertEquals(forget.getString(R.string.login1), AccountSupport.logInOnScreen(mobile, "secret1"));
    }

    @Test
    public void wrongCodeIsRefusedAndThePasswordStays() throws Exception {
        final ApiServer server = TestServer.get();
        final String mobile = AccountSupport.newAccount("secret1");
        ForgetActivity forget = open(mobile);
        forget.findViewById(R.id.forget_activity_bt_getcode).performClick();
        TestServer.waitFor(() -> server.lastSmsCode(mobile) != null);
        // Picks a code that surely differs from the one sent: "111111" if the server sent
        // "000000", otherwise "000000".
        String wrong = server.lastSmsCode(mobile).equals("000000") ? "111111" : "000000";

        submit(forget, wrong, "newpass1", "newpass1");
        TestServer.waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
        // The server still holds the MD5 of the old password.
        assertEquals(CryptoUtil.md5("secret1"), server.student(mobile).get("password").getAsString());
    }

    @Test
    public void unequalPasswordsAreNotSent() throws Exception {
        ApiServer server = TestServer.get();
        // The mobile need not exist, because the unequal passwords are refused on the screen
        // before any resetPassword request. The hit count stays where it was.
        int resets = server.hits("V1/Students/resetPassword");
        ForgetActivity forget = open("13800000001");
        submit(forget, "123456", "newpass1", "newpass2");
        assertEquals(forget.getString(R.string.pass3), ShadowToast.getTextOfLatestToast());
        assertEquals(resets, server.hits("V1/Students/resetPassword"));
    }

    @Test
    public void unknownMobileGetsNoCodeAndMayAskAgain() throws Exception {
        // The result is unused; the call is made for its effect on the test server before the
        // screen opens.
        TestServer.get();
        ForgetActivity forget = open("13600000009");
        forget.findViewById(R.id.forget_activity_bt_getcode).performClick();
        TestServer.waitFor(() -> "this mobile is not registered".equals(ShadowToast.getTextOfLatestToast()));
        Button getCode = (Button) forget.findViewById(R.id.forget_activity_bt_getcode);
        // After the refusal the button is reset to send_again and stays clickable, so the user may
        // ask for a code again.
        assertEquals(forget.getString(R.string.send_again), getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }
}
