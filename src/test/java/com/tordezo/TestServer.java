package com.tordezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.LoginEntity;
import com.tordezo.manager.LoginManager;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.activity.FactorySettingActivity;
import com.tordezo.util.AppLogUploader;
import com.tordezo.util.CryptoUtil;
import com.tordezo.util.DownloadUtil;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.NoopUserTokenHandler;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Tests' access to the API server replacement, and the app's API root setting pointed at it, as a
 * user would set it on the factory screen.
 */
public final class TestServer {
    private static ApiServer server;
    private static Application serverApp;

    /**
     * The server of this test: each test (a new application) gets a fresh one, from the seed, on
     * the same port, so no test sees what an earlier one left behind.
     */
    public static synchronized ApiServer get() {
        Application app = RuntimeEnvironment.getApplication();
        if (server == null || app != serverApp) {
            int port = 0;
            if (server != null) {
                port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:(\\d+)/$", "$1"));
                server.stop();
            }
            server = ApiServer.start(ApiServer.seedFile(), port);
            serverApp = app;
            // A new test is a new process: animations an earlier test left running are gone.
            com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
            // ... and so is the event bus that screens of earlier tests stayed subscribed to.
            ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
            // Each of the app's HTTP clients (loopj) hands one HttpContext to all its requests at
            // once, and HttpClient reads the connection back from it, for the proxy authentication
            // (no proxy here) and the user token (no client certificate here): a request could
            // read another's finished connection ("Connection has been shut down") and fail as if
            // offline.
            for (Class<?> c : new Class<?>[]{AsyncHttpClientUtil.class, DownloadUtil.class, AppLogUploader.class}) {
                AsyncHttpClient client = ReflectionHelpers.getStaticField(c, "httpClient");
                AbstractHttpClient http = (AbstractHttpClient) client.getHttpClient();
                http.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
                http.setUserTokenHandler(NoopUserTokenHandler.INSTANCE);
            }
        }
        FactorySettingActivity.apiRoot = server.getBaseUrl();
        return server;
    }

    /** Logs the seed student in as the log-in screen does, and keeps the session. */
    public static LoginEntity logIn() throws Exception {
        return logIn("13800000001", "abc123");
    }

    /** Logs a seed student in (13800000003, max456: the one with a package) and keeps the session. */
    public static LoginEntity logIn(String mobile, String password) throws Exception {
        get();
        final Result result = new Result();
        ApiClient.getInstance().login(MyApplication.getInstance(), mobile, CryptoUtil.md5(password), result);
        waitFor(result::done);
        LoginManager.saveLoginInfo(MyApplication.getInstance(), (LoginEntity) result.success);
        return (LoginEntity) result.success;
    }

    /** Runs the main looper until done, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A handler that keeps what it is given. */
    public static class Result extends AsyncHttpClientUtil.ResponseHandler<BaseEntity> {
        public BaseEntity success;
        public BaseEntity failure;

        @Override
        public void onSuccess(BaseEntity entity) {
            success = entity;
        }

        @Override
        public void onFailed(BaseEntity entity) {
            failure = entity;
        }

        public boolean done() {
            return success != null || failure != null;
        }
    }
}
