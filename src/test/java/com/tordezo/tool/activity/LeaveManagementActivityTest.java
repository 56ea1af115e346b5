package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordezo.TestServer;
import com.tordezo.shop.ShopSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J30: with no package there is no leave: the record is empty, and the leave form offers no
 * package days, shows the rules and asks for a package instead of sending.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveManagementActivityTest {

    @Test
    public void noPackageLeavesNothingToAskLeaveFor() throws Exception {
        TestServer.logIn();
        int loads = TestServer.get().hits("V1/Students/myStuLeave");
        LeaveManagementActivity leave = Robolectric.buildActivity(LeaveManagementActivity.class).setup().get();
        TestServer.waitFor(() -> TestServer.get().hits("V1/Students/myStuLeave") > loads);
        TestServer.waitFor(() -> leave.findViewById(R.id.ll_empty_remind).getVisibility() == View.VISIBLE);
        ShopSupport.clearStarted();

        shadowOf(leave).clickMenuItem(R.id.action_leave);
        Intent next = shadowOf(leave).getNextStartedActivityForResult().intent;
        assertEquals(CommitLeaveRecordActivity.class.getName(), next.getComponent().getClassName());
        CommitLeaveRecordActivity form = Robolectric.buildActivity(CommitLeaveRecordActivity.class, next).setup().get();

        assertFalse(form.findViewById(R.id.check_leave_ph).isEnabled());
        assertFalse(form.findViewById(R.id.check_leave_eu).isEnabled());
        assertTrue(((TextView) form.findViewById(R.id.text_leave_rules)).getText().toString()
                .contains("Ask for leave at least one day before."));
        int asks = TestServer.get().hits("V1/Students/setStuLeave");
        form.findViewById(R.id.text_commit_leave).performClick();
        assertEquals(form.getString(R.string.tool4a_choose_leave_package), ShadowToast.getTextOfLatestToast());
        assertEquals(asks, TestServer.get().hits("V1/Students/setStuLeave"));
    }
}
