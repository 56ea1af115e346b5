/*
 * Checks ApiClient's replies against the test's API server. A wrong password must come back as a
 * failure with a message and a code that is neither 0 nor 200. The right password must come back
 * as a LoginEntity with code 200 and the student's id. After the server expires sessions, one
 * request must cause exactly one auto log-in and be sent again.
 */
package com.tordezo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.http.entity.GetUserAcoinEntity;
import com.tordezo.http.entity.LoginEntity;
import com.tordezo.manager.LoginManager;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.util.CryptoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client's envelope rules and the expired log-in rule, against the API server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static final String USER = "13800000001";

    /**
     * Logs in, waits for the callback and saves a successful log-in the way the app does. It
     * returns the success, or else the failure through the same LoginEntity cast.
     */
    private LoginEntity logIn(String password) throws Exception {
        final TestServer.Result result = new TestServer.Result();
        ApiClient.getInstance().login(MyApplication.getInstance(), USER, CryptoUtil.md5(password), result);
        TestServer.waitFor(result::done);
        if (result.success != null) {
            LoginManager.saveLoginInfo(MyApplication.getInstance(), (LoginEntity) result.success);
        }
        return (LoginEntity) (result.success != null ? result.success : result.failure);
    }

    @Test
    public void successEnvelopeIsTheEntityAndAnErrorCodeAFailure() throws Exception {
        // The returned server is unused here; the call comes before the first request.
        TestServer.get();
        final TestServer.Result wrong = new TestServer.Result();
        ApiClient.getInstance().login(MyApplication.getInstance(), USER, CryptoUtil.md5("nope"), wrong);
        TestServer.waitFor(wrong::done);
        assertNull(wrong.success);
        assertTrue(wrong.failure.getErrorCode() != 0 && wrong.failure.getErrorCode() != 200);
        assertTrue(wrong.failure.getErrorMsg().length() > 0);

        LoginEntity ok = logIn("abc123");
        assertEquals(200, ok.getErrorCode());
        assertEquals(TestServer.get().student(USER).get("id").getAsString(), ok.data.getId());
    }

    @Test
    public void expiredLoginLogsInOnceAgainAndResends() throws Exception {
        ApiServer server = TestServer.get();
        logIn("abc123");
        server.expireSessions();
        int autoLogins = server.hits("V1/Students/autoLogin");
        int acoins = server.hits("V1/Students/userAcoin");

        final TestServer.Result result = new TestServer.Result();
        ApiClient.getInstance().loadUserAcoin(MyApplication.getInstance(), result);
        TestServer.waitFor(result::done);

        assertTrue(result.success instanceof GetUserAcoinEntity);
        assertEquals(autoLogins + 1, server.hits("V1/Students/autoLogin"));
        // The expected two hits on userAcoin are the first request, answered as expired, and the
        // resend after the single auto log-in; for example, 5 hits before means 7 after.
        assertEquals(acoins + 2, server.hits("V1/Students/userAcoin"));
    }
}
