/*
 * Tests the remark editor that a tutor opens for student 10001, with the current remark passed in
 * as the content extra. A changed remark is submitted and stored in the remarks object of tutor
 * record 10002, and the screen returns it to the caller as RESULT_OK with the new text. An
 * unchanged remark finishes the screen with RESULT_CANCELED, and the server's hit count for the
 * remark endpoint stays the same.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.social.SocialSupport;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutor's remark on a student is saved on the server; an unchanged one is not sent. */
@RunWith(RobolectricTestRunner.class)
public class StudentRemarkActivityTest {

    /**
     * Runs the editor through its full lifecycle with the extras the screen reads: the student id
     * and the remark it starts with.
     */
    private static StudentRemarkActivity open(String remark) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentRemarkActivity.class);
        intent.putExtra("studentID", "10001");
        intent.putExtra("content", remark);
        return Robolectric.buildActivity(StudentRemarkActivity.class, intent).setup().get();
    }

    @Test
    public void aNewRemarkIsSavedAndHandedBack() throws Exception {
        SocialSupport.logInTutor();
        ApiServer server = TestServer.get();
        // Fetched before the submit so that the same JSON object can be read after the save and
        // reset in the finally block.
        JsonObject tutor = Store.find(server.store().array("tutors"), "id", "10002");
        try {
            StudentRemarkActivity activity = open("");
            ((EditText) activity.findViewById(R.id.studentremark_et_remarkcontent)).setText("Wants business English");
            activity.findViewById(R.id.studentremark_tv_submit).performClick();
            TestServer.waitFor(activity::isFinishing);
            synchronized (server.store()) {
                assertEquals("Wants business English", Store.str(tutor.getAsJsonObject("remarks"), "10001"));
            }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("Wants business English", shadowOf(activity).getResultIntent().getStringExtra(StudentRemarkActivity.EXTRA_NEW_REMARK));
        } finally {
            synchronized (server.store()) {
                // Replacing remarks with an empty object undoes the save for later tests, even if
                // an assertion above failed.
                tutor.add("remarks", new JsonObject());
            }
        }
    }

    @Test
    public void anUnchangedRemarkIsNotSent() throws Exception {
        SocialSupport.logInTutor();
        // Taking the hit count before opening lets the test prove that no request was sent; the
        // finish is checked right after the click, without waiting.
        int before = TestServer.get().hits("V1/Tutor/imRemark");
        StudentRemarkActivity activity = open("Quiet");
        activity.findViewById(R.id.studentremark_tv_submit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(before, TestServer.get().hits("V1/Tutor/imRemark"));
    }
}
