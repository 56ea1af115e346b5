/*
 * Checks that binding a WeChat identity to an existing account with a wrong password shows the
 * server's refusal on the bind screen and starts no other screen. The helper open builds the
 * intent extras from one openid and starts the screen through AccountSupport. The helper type
 * fills the user and password fields and clicks bind. The test creates a fresh account, opens the
 * bind screen for it, types a different password and waits for the reply text.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tordezo.TestServer;
import com.tordezo.account.AccountSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Binding a WeChat identity to an existing account with a wrong password (the screen
 * LoginActivity opens when the server answers 201, started here by intent with the same extras;
 * the whole WeChat log-in is in LoginActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginBindAccountActivityTest {

    private static LoginBindAccountActivity open(String openid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginBindAccountActivity.class);
        intent.putExtra("openid", openid);
        // The token extras are built from the openid, so each fresh account gets its own values:
        // openid "wx-13700000001" gives "token-wx-13700000001" and "refresh-wx-13700000001".
        intent.putExtra("access_token", "token-" + openid);
        intent.putExtra("expires_in", "7200");
        intent.putExtra("refresh_token", "refresh-" + openid);
        return AccountSupport.start(LoginBindAccountActivity.class, intent);
    }

    private static void type(LoginBindAccountActivity bind, String user, String password) {
        ((EditText) bind.findViewById(R.id.editUsername)).setText(user);
        ((EditText) bind.findViewById(R.id.editPassword)).setText(password);
        bind.findViewById(R.id.button_bind).performClick();
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        String mobile = AccountSupport.newAccount("secret1");
        LoginBindAccountActivity bind = open("wx-" + mobile);
        final TextView remind = (TextView) bind.findViewById(R.id.remind_text);
        // The remind text is emptied first because the wait below ends as soon as the view holds
        // any text; text already there would end it before the server answered.
        remind.setText("");
        type(bind, mobile, "secret2");
        TestServer.waitFor(() -> remind.length() > 0);
        assertEquals("wrong account or password", remind.getText().toString());
        // A null next activity means the refused bind opened no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
