/*
 * Opens ChangeNameActivity with "Lily" as the current name and saves through the action_save menu
 * item, idling the main looper so that the save handling runs. A valid name must reach
 * V1/Students/setProfile and finish the screen with result code 5 and a "name" extra. Refused
 * names show a toast and never reach the server. The first test restores the stored nickname in a
 * finally block so other tests see "Lily" again.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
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

/** The nickname is saved on the server; a name the rules refuse is never sent. */
@RunWith(RobolectricTestRunner.class)
public class ChangeNameActivityTest {

    private static ChangeNameActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeNameActivity.class);
        intent.putExtra("textViewName", "Lily");
        return Robolectric.buildActivity(ChangeNameActivity.class, intent).setup().get();
    }

    private static void save(ChangeNameActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.change_username)).setText(name);
        // Calling onOptionsItemSelected directly with a RoboMenuItem carrying the save id avoids
        // inflating a menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newNameIsSaved() throws Exception {
        TestServer.logIn();
        ApiServer server = TestServer.get();
        ChangeNameActivity activity = open();
        try {
            save(activity, "Lily2024");
            TestServer.waitFor(activity::isFinishing);
            assertEquals("Lily2024", server.student("13800000001").get("nickname").getAsString());
            assertEquals(5, shadowOf(activity).getResultCode());
            assertEquals("Lily2024", shadowOf(activity).getResultIntent().getStringExtra("name"));
        } finally {
            synchronized (server.store()) {
                server.store().findStudent("13800000001").addProperty("nickname", "Lily");
            }
        }
    }

    @Test
    public void refusedNamesAreNotSent() throws Exception {
        TestServer.logIn();
        ApiServer server = TestServer.get();
        ChangeNameActivity activity = open();
        int before = server.hits("V1/Students/setProfile");
        // Three refusals in turn: the same name as the current "Lily", a name with spaces, and
        // "Liy", which fails the rule behind change_nickname_requirement. The unchanged hit count
        // shows that none of them was sent.
        save(activity, "Lily");
        assertEquals(activity.getString(R.string.nickname_can_not_same), ShadowToast.getTextOfLatestToast());
        save(activity, "Li ly 1");
        assertEquals(activity.getString(R.string.can_not_contains_space), ShadowToast.getTextOfLatestToast());
        save(activity, "Liy");
        assertEquals(activity.getString(R.string.change_nickname_requirement), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.hits("V1/Students/setProfile"));
    }
}
