/*
 * Hosts PracticeFragment in a bare FragmentActivity and checks how the assessment area and the
 * divider react to the logged-in student's level stored on the server. With level 0, the area
 * shows and the divider is gone. A click on the area then starts PrepareActivity with userLevel 0
 * and sets the hasInAssessmentArea preference. With the stored level of 1, the area is gone and
 * the divider shows.
 */
package com.tordezo.tool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.tool.R;
import com.tordezo.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The practice page offers the level assessment only to a student without a level. */
@RunWith(RobolectricTestRunner.class)
public class PracticeFragmentTest {

    private static FragmentActivity host() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment before host returns, so the tests can find its views at
        // once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PracticeFragment()).commitNow();
        return host;
    }

    @Test
    public void aStudentWithoutLevelIsOfferedTheAssessment() throws Exception {
        // This is the server's live record for student 10001. The level is changed before logIn so
        // the log-in answer carries it, and the finally block sets 1 back for the other test.
        JsonObject lily = TestServer.get().store().students.get("10001");
        lily.addProperty("level", 0);
        try {
            TestServer.logIn();
            FragmentActivity host = host();
            View assessment = host.findViewById(R.id.fl_practice_green_area);
            assertEquals(View.VISIBLE, assessment.getVisibility());
            assertEquals(View.GONE, host.findViewById(R.id.v_divider).getVisibility());

            assessment.performClick();
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(PrepareActivity.class.getName(), next.getComponent().getClassName());
            // The default of -1 tells a missing extra apart from a real level of 0.
            assertEquals(0, next.getIntExtra("userLevel", -1));
            // The preference is written by the click itself, so it can be read right after the
            // launch.
            assertTrue(PreferenceUtils.getBoolean(host, "hasInAssessmentArea", false));
        } finally {
            lily.addProperty("level", 1);
        }
    }

    @Test
    public void aStudentWithALevelSeesNoAssessment() throws Exception {
        TestServer.logIn();
        FragmentActivity host = host();
        assertEquals(View.GONE, host.findViewById(R.id.fl_practice_green_area).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.v_divider).getVisibility());
    }
}
