package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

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

/** J34: the tutor picks an online status, which is saved on leaving the screen. */
@RunWith(RobolectricTestRunner.class)
public class TutorStatusSettingActivityTest {

    @Test
    public void chosenStatusIsSavedOnBack() throws Exception {
        SocialSupport.logInTutor();
        ApiServer server = TestServer.get();
        JsonObject tutor = Store.find(server.store().array("tutors"), "id", "10002");
        try {
            TutorStatusSettingActivity activity = Robolectric.buildActivity(TutorStatusSettingActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.lv_status);
            TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
            View busy = SocialSupport.rows(list).get(1);
            assertTrue(SocialSupport.text(busy).contains(activity.getString(R.string.tutor_status_busy)));
            busy.performClick();
            // The list rebinds after the tap (posted), as its layout pass would.
            shadowOf(Looper.getMainLooper()).idle();
            SocialSupport.rows(list);
            activity.onBackPressed();
            TestServer.waitFor(activity::isFinishing);
            synchronized (server.store()) {
                assertEquals(3, Store.num(tutor, "im_status"));
            }
        } finally {
            synchronized (server.store()) {
                tutor.addProperty("im_status", 1);
            }
        }
    }
}
