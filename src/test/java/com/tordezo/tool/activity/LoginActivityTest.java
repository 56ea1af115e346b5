package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

/**
 * J03: log in with phone or e-mail and password; J04: the WeChat sign-in, which no client here
 * authorises.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        UserProfileManger.getInstance(MyApplication.getInstance()).clearToken();
    }

    @Test
    public void rightPasswordOpensHomeAndKeepsTheSession() throws Exception {
        assertEquals(BizHomeUnitListActivity.class.getName(), AccountSupport.logInOnScreen("13800000001", "abc123"));
        UserProfileManger profile = UserProfileManger.getInstance(MyApplication.getInstance());
        assertTrue(profile.getToken().length() > 0);
        assertEquals("13800000001", profile.getMobile());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String shown = AccountSupport.logInOnScreen("13800000001", "abc124");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login1), shown);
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
    public void weChatSignInIsNotAuthorised() throws Exception {
        int thirdLogins = server.hits("V1/ThirdLogin/stuThirdPartyLogin");
        LoginActivity login = AccountSupport.start(LoginActivity.class, null);
        login.findViewById(R.id.iv_wechat_login).performClick();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.not_install_wechat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(thirdLogins, server.hits("V1/ThirdLogin/stuThirdPartyLogin"));
    }
}
