/*
 * Checks registering from the log-in screen. openFromLogIn taps register on the log-in screen and
 * starts the register screen from the intent it sent. The helper type fills phone and password and
 * taps register. A new mobile is registered and then logs in with its own password only. A taken
 * mobile gets the server's refusal. A bad phone or a short password is refused before any request
 * is sent, which the server's hit count confirms.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.tordezo.TestServer;
import com.tordezo.account.AccountSupport;
import com.tordezo.business.activity.BizHomeUnitListActivity;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Register a new account from the log-in screen; it then logs in with that password only.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * The register screen is started from the intent the log-in screen actually sent, after
     * checking that the intent names the register screen.
     */
    private static RegisterActivity openFromLogIn() {
        LoginActivity login = AccountSupport.start(LoginActivity.class, null);
        login.findViewById(R.id.button_register).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), AccountSupport.screen(next));
        return AccountSupport.start(RegisterActivity.class, next);
    }

    private static void type(RegisterActivity register, String phone, String password) {
        ((EditText) register.findViewById(R.id.regiter_activity_et_phone)).setText(phone);
        ((EditText) register.findViewById(R.id.regiter_activity_et_pwd)).setText(password);
        register.findViewById(R.id.button_register).performClick();
    }

    @Test
    public void newAccountLogsInWithItsPasswordOnly() throws Exception {
        ApiServer server = TestServer.get();
        // A fresh mobile each run, since tests share one server: nanoTime 123456789012345 becomes
        // 123456789012 after /1000, 56789012 after the modulo, and "13756789012" once padded to 8
        // digits after "137".
        String mobile = String.format("137%08d", (System.nanoTime() / 1000) % 100000000L);
        RegisterActivity register = openFromLogIn();
        type(register, mobile, "secret1");

        // After registering, the log-in screen opens, a success toast shows, the register screen
        // closes and the server holds the student.
        assertEquals(LoginActivity.class.getName(), AccountSupport.screen(AccountSupport.nextStarted()));
        assertEquals(register.getString(R.string.register_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
        assertNotNull(server.student(mobile));

        // logInOnScreen gives the screen opened on success or the refusal text: the right password
        // reaches the unit list, and a different one gets the login1 message.
        assertEquals(BizHomeUnitListActivity.class.getName(), AccountSupport.logInOnScreen(mobile, "secret1"));
        assertEquals(register.getString(R.string.login1), AccountSupport.logInOnScreen(mobile, "secret2"));
    }

    @Test
    public void takenMobileIsRefusedWithTheServersMessage() throws Exception {
        TestServer.get();
        RegisterActivity register = openFromLogIn();
        type(register, "13800000001", "secret1");
        // Waits for the server's reply; the assertion then requires its own refusal text.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("this mobile is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // After the refusal the button is enabled again and no screen was started, so the student
        // can correct the mobile.
        assertTrue(register.findViewById(R.id.button_register).isEnabled());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void badPhoneOrShortPasswordIsNotSent() {
        ApiServer server = TestServer.get();
        // The register request count taken before typing must be unchanged at the end, so neither
        // refused input was sent.
        int registers = server.hits("V1/Students/register");
        RegisterActivity register = openFromLogIn();
        // The mobile starting 128 is refused with the mobile1 message, and the five-character
        // password "abc12" with the psw_no_less_six message.
        type(register, "12800000001", "secret1");
        assertEquals(register.getString(R.string.mobile1), ShadowToast.getTextOfLatestToast());
        type(register, "13700000001", "abc12");
        assertEquals(register.getString(R.string.psw_no_less_six), ShadowToast.getTextOfLatestToast());
        assertEquals(registers, server.hits("V1/Students/register"));
    }
}
