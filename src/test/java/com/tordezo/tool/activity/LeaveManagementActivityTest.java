/*
 * Robolectric tests of the leave record screen and its leave form against the test server.
 * openForm taps the leave menu item and builds the form from the queued intent. pick sets a date
 * field to a day offset from today. commit sends the form and hands the form's result back to the
 * record screen. The second test follows the student's leave day counters in the combo object that
 * the server stores.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.shop.ShopSupport;
import com.tordezo.tool.OneToOneSupport;
import com.tordezo.tool.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * With no package there is no leave: the record is empty, and the leave form offers no
 * package days, shows the rules and asks for a package instead of sending. A student with a
 * package asks for leave on each part of it, is refused past the days left, and cancels one leave,
 * which gives its days back.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveManagementActivityTest {

    @Test
    public void noPackageLeavesNothingToAskLeaveFor() throws Exception {
        TestServer.logIn();
        // The myStuLeave hit count taken before opening is the baseline for waiting on the record
        // load.
        int loads = TestServer.get().hits("V1/Students/myStuLeave");
        LeaveManagementActivity leave = Robolectric.buildActivity(LeaveManagementActivity.class).setup().get();
        TestServer.waitFor(() -> TestServer.get().hits("V1/Students/myStuLeave") > loads);
        TestServer.waitFor(() -> leave.findViewById(R.id.ll_empty_remind).getVisibility() == View.VISIBLE);
        ShopSupport.clearStarted();

        shadowOf(leave).clickMenuItem(R.id.action_leave);
        // The form is started for a result, so that its sending refreshes the record.
        Intent next = shadowOf(leave).getNextStartedActivityForResult().intent;
        assertEquals(CommitLeaveRecordActivity.class.getName(), next.getComponent().getClassName());
        CommitLeaveRecordActivity form = Robolectric.buildActivity(CommitLeaveRecordActivity.class, next).setup().get();

        // With no package, neither package checkbox can be chosen.
        assertFalse(form.findViewById(R.id.check_leave_ph).isEnabled());
        assertFalse(form.findViewById(R.id.check_leave_eu).isEnabled());
        assertTrue(((TextView) form.findViewById(R.id.text_leave_rules)).getText().toString()
                .contains("Ask for leave at least one day before."));
        int asks = TestServer.get().hits("V1/Students/setStuLeave");
        // Sending with no package shows a toast and makes no setStuLeave request.
        form.findViewById(R.id.text_commit_leave).performClick();
        assertEquals(form.getString(R.string.tool4a_choose_leave_package), ShadowToast.getTextOfLatestToast());
        assertEquals(asks, TestServer.get().hits("V1/Students/setStuLeave"));
    }

    @Test
    public void leaveIsTakenFromTheDaysLeftAndACancelledOneGivesThemBack() throws Exception {
        // This account holds a package and starts with 5 days left on its "ph" part, as the
        // checkbox label shows.
        TestServer.logIn("13800000003", "max456");
        LeaveManagementActivity leave = Robolectric.buildActivity(LeaveManagementActivity.class).setup().get();
        TestServer.waitFor(() -> leave.findViewById(R.id.ll_empty_remind).getVisibility() == View.VISIBLE);

        CommitLeaveRecordActivity form = openForm(leave);
        assertEquals(leave.getString(R.string.philippines_package) + form.getString(R.string.tool4a_leave_days_left, 5),
                ((TextView) form.findViewById(R.id.check_leave_ph)).getText().toString());
        ((CheckBox) form.findViewById(R.id.check_leave_ph)).performClick();
        // A leave from 2 to 3 days ahead counts both days, so the 5 days left become 3.
        pick(form, R.id.text_leave_begin, 2);
        pick(form, R.id.text_leave_end, 3);
        commit(leave, form);

        form = openForm(leave);
        ((CheckBox) form.findViewById(R.id.check_leave_eu)).performClick();
        // From 2 to 5 days ahead is 4 days, but the "eu" part has 3 left. The form refuses, stays
        // open, and is sent with an end 4 days ahead instead, for 3 days, which leaves 0.
        pick(form, R.id.text_leave_begin, 2);
        pick(form, R.id.text_leave_end, 5);
        // The form is clicked directly rather than through commit, because commit waits for the
        // form to finish.
        form.findViewById(R.id.text_commit_leave).performClick();
        TestServer.waitFor(() -> "only 3 days of leave left".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        pick(form, R.id.text_leave_end, 4);
        commit(leave, form);

        ListView list = (ListView) leave.findViewById(R.id.lv_leave_record);
        TestServer.waitFor(() -> list.getCount() == 2);
        assertEquals(3, combo().get("leave_ph").getAsInt());
        assertEquals(0, combo().get("leave_eu").getAsInt());

        OneToOneSupport.layout(list);
        // find returns the package's text view, and the loop climbs parents to the first view
        // holding a cancel button, which is that leave's row.
        View ph = (View) ShopSupport.find(list, leave.getString(R.string.philippines_package)).getParent();
        while (ph.findViewById(R.id.text_cancel_leave) == null) {
            ph = (View) ph.getParent();
        }
        ph.findViewById(R.id.text_cancel_leave).performClick();
        // The cancel asks for confirmation. Once it is confirmed, the list drops to one leave and
        // the 2 days go back, for 5 again.
        OneToOneSupport.clickDialog(DialogAction.POSITIVE);
        TestServer.waitFor(() -> list.getCount() == 1);
        OneToOneSupport.layout(list);
        assertNull(ShopSupport.find(list, leave.getString(R.string.philippines_package)));
        assertEquals(5, combo().get("leave_ph").getAsInt());
        assertEquals(0, combo().get("leave_eu").getAsInt());
    }

    /**
     * The server-side combo object of the test student, which holds the leave_ph and leave_eu days
     * left.
     */
    private static JsonObject combo() {
        return TestServer.get().student("13800000003").getAsJsonObject("combo");
    }

    /**
     * peek leaves the intent queued, so commit can later take it off and pass it to receiveResult.
     */
    private static CommitLeaveRecordActivity openForm(LeaveManagementActivity leave) {
        shadowOf(leave).clickMenuItem(R.id.action_leave);
        Intent next = shadowOf(leave).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CommitLeaveRecordActivity.class, next).setup().get();
    }

    /** Taps a date field and picks the day so many days from today in the date picker. */
    private static void pick(CommitLeaveRecordActivity form, int field, int days) {
        form.findViewById(field).performClick();
        ShopSupport.idle();
        // The form shows the date picker as a fragment tagged "leave_date", after the idle lets it
        // attach.
        DatePickerDialog picker = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("leave_date");
        Calendar day = Calendar.getInstance();
        // Adds the offset to today, so month and year roll over when needed.
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Pressing OK hands the chosen date to the form, and the idle lets the form update the
        // field.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        ShopSupport.idle();
    }

    /** Sends the form and hands its result back to the leave list, as the system does. */
    private static void commit(LeaveManagementActivity leave, CommitLeaveRecordActivity form) throws Exception {
        form.findViewById(R.id.text_commit_leave).performClick();
        TestServer.waitFor(form::isFinishing);
        // Removes the intent that openForm peeked and delivers the form's result code, with no
        // data, to the record screen.
        shadowOf(leave).receiveResult(shadowOf(leave).getNextStartedActivityForResult().intent,
                shadowOf(form).getResultCode(), null);
    }
}
