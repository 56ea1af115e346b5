package com.tordezo.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.http.ApiClient;
import com.tordezo.util.CryptoUtil;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the account tests: starting a screen, the next screen
 * the app starts, and a log-in typed on the log-in screen.
 */
public final class AccountSupport {

    private AccountSupport() {
    }

    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    /** Starts a screen with this intent (or a plain one) and brings it to the front. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), type);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Ends the screens this test started here, as the system would. The app's event bus is a
     * static that the tests share: a home screen left behind stays subscribed and acts on a later
     * test's events (a failed log-in there logs that test's user out).
     */
    public static void closeAll() {
        for (ActivityController<?> controller : started) {
            Activity screen = controller.get();
            if (screen.getApplication() == RuntimeEnvironment.getApplication() && !screen.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
    }

    /** The next screen the app starts, waited for while the main looper runs. */
    public static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The class name of a started screen's intent. */
    public static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Registers a new account with this password through the app's client; its mobile. */
    public static String newAccount(String password) throws Exception {
        TestServer.get();
        String mobile = String.format("139%08d", (System.nanoTime() / 1000) % 100000000L);
        TestServer.Result result = new TestServer.Result();
        ApiClient.getInstance().register(MyApplication.getInstance(), mobile, CryptoUtil.md5(password), result);
        TestServer.waitFor(result::done);
        if (result.success == null) {
            throw new AssertionError("register " + mobile + ": " + result.failure.getErrorMsg());
        }
        return mobile;
    }

    /**
     * Types the account and password on a new log-in screen and taps log-in: the class name of
     * the screen it opens, or else the message it shows.
     */
    public static String logInOnScreen(String user, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editUsername)).setText(user);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        final TextView remind = (TextView) login.findViewById(R.id.remind_text);
        remind.setText("");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        login.findViewById(R.id.button_login).performClick();
        final Intent[] next = new Intent[1];
        TestServer.waitFor(() -> remind.length() > 0
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0] != null ? screen(next[0]) : remind.getText().toString();
    }
}
