/*
 * Logs in through ApiClient, saves the result with LoginManager.saveLoginInfo and checks that the
 * token was stored. It then rebuilds LoginManager and clears the current user as a fresh start
 * would. It expects tryAutoLogin to make exactly one autoLogin request, restore the user's id and
 * leave a token stored.
 */
package com.tordezo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.UserSession;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.LoginEntity;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.CryptoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A log-in is saved, and a later start logs in again from the saved token.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void savedTokenLogsInAgainOnTheNextStart() throws Exception {
        ApiServer server = TestServer.get();
        MyApplication app = MyApplication.getInstance();
        final TestServer.Result login = new TestServer.Result();
        ApiClient.getInstance().login(app, "13800000001", CryptoUtil.md5("abc123"), login);
        TestServer.waitFor(login::done);
        LoginManager.saveLoginInfo(app, (LoginEntity) login.success);
        String token = UserProfileManger.getInstance(app).getToken();
        assertEquals(((LoginEntity) login.success).data.getToken(), token);

        // The next start: a new LoginManager, as the application creates it, with the saved token.
        LoginManager.init(app);
        // A new, empty UserBean makes isLoggedIn false, so the wait below ends only after the auto
        // log-in succeeds.
        UserSession.currentUser = new com.tordezo.tool.entity.UserBean();
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // Counted before the call so the check after it can require exactly one new request; for
        // example, 3 before means 4 after.
        int autoLogins = server.hits("V1/Students/autoLogin");
        LoginManager.getInstance().tryAutoLogin();
        TestServer.waitFor(() -> LoginManager.getInstance().isLoggedIn());

        assertEquals(autoLogins + 1, server.hits("V1/Students/autoLogin"));
        assertEquals(((LoginEntity) login.success).data.getId(), UserSession.currentUser.getId());
        assertTrue(UserProfileManger.getInstance(app).getToken().length() > 0);
    }
}
