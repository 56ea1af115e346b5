/*
 * Robolectric tests of the log-in screen against the test server. setUp clears the stored token
 * before each test, so every test starts logged out. The tests check the password log-in and its
 * refusals, and a WeChat sign-in that binds an account and later logs it in. Most tests go through
 * AccountSupport.logInOnScreen, which returns the started screen's class or the message shown.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.account.AccountSupport;
import com.tordezo.business.activity.BizHomeUnitListActivity;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Log in with phone or e-mail and password; log in with WeChat, bind that identity to an
 * account, and log in with it again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The test server, taken once per test for checking hit counts.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        // Without this, a session left by an earlier test would make a log-in look successful.
        UserProfileManger.getInstance(MyApplication.getInstance()).clearToken();
    }

    @Test
    public void rightPasswordOpensHomeAndKeepsTheSession() throws Exception {
        assertEquals(BizHomeUnitListActivity.class.getName(), AccountSupport.logInOnScreen("13800000001", "abc123"));
        UserProfileManger profile = UserProfileManger.getInstance(MyApplication.getInstance());
        // A non-empty token and the stored mobile show that the session was kept.
        assertTrue(profile.getToken().length() > 0);
        assertEquals("13800000001", profile.getMobile());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String shown = AccountSupport.logInOnScreen("13800000001", "abc124");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login1), shown);
        // A refused log-in leaves the token as an empty string.
        assertEquals("", UserProfileManger.getInstance(MyApplication.getInstance()).getToken());
    }

    @Test
    public void unknownAccountStaysWithNotExistMessage() throws Exception {
        String shown = AccountSupport.logInOnScreen("nobody@example.com", "abc123");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_not_exist), shown);
        assertEquals("", UserProfileManger.getInstance(MyApplication.getInstance()).getToken());
    }

    @Test
    public void malformedAccountIsRefusedWithoutAsking() {
        int logins = server.hits("V1/Students/login");
        LoginActivity login = AccountSupport.start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editUsername)).setText("1380000000");
        ((EditText) login.findViewById(R.id.editPassword)).setText("abc123");
        login.findViewById(R.id.button_login).performClick();
        assertEquals(login.getString(R.string.login4), ((TextView) login.findViewById(R.id.remind_text)).getText().toString());
        assertEquals(logins, server.hits("V1/Students/login"));
    }

    @Test
    public void weChatSignInBindsAnAccountThenLogsItIn() throws Exception {
        String mobile = AccountSupport.newAccount("secret1");
        // A WeChat identity not yet linked to an account leads to the bind screen.
        AccountSupport.start(LoginActivity.class, null).findViewById(R.id.iv_wechat_login).performClick();
        Intent next = AccountSupport.nextStarted();
        assertEquals(LoginBindAccountActivity.class.getName(), AccountSupport.screen(next));
        LoginBindAccountActivity bind = AccountSupport.start(LoginBindAccountActivity.class, next);
        ((EditText) bind.findViewById(R.id.editUsername)).setText(mobile);
        ((EditText) bind.findViewById(R.id.editPassword)).setText("secret1");
        // Binding with the new account's mobile and password logs in and opens home.
        bind.findViewById(R.id.button_bind).performClick();
        assertEquals(BizHomeUnitListActivity.class.getName(), AccountSupport.screen(AccountSupport.nextStarted()));

        // Logged out, the same WeChat user now logs that account in.
        UserProfileManger profile = UserProfileManger.getInstance(MyApplication.getInstance());
        // The same profile instance is reused, so clearing its token logs out for the second
        // sign-in.
        profile.clearToken();
        AccountSupport.start(LoginActivity.class, null).findViewById(R.id.iv_wechat_login).performClick();
        // The bound WeChat identity now goes straight to home, with the session for the bound
        // mobile.
        assertEquals(BizHomeUnitListActivity.class.getName(), AccountSupport.screen(AccountSupport.nextStarted()));
        assertTrue(profile.getToken().length() > 0);
        assertEquals(mobile, profile.getMobile());
    }
}
