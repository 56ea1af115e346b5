/*
 * Tests binding a teacher to a weekly time. Two students are used: the default login, who has no
 * package, and a second login whose package allows one more binding and who is already bound to
 * Ben at 20:00. firstBox and annasTime find the enabled 19:00 check box in the time grid so tests
 * can click it. Refusals are checked through the latest dialog or toast, plus either no started
 * activity or no saveBind request. The successful flows check that student's binds array on the
 * server and the rows of the bound-teacher list.
 */
package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.clickDialog;
import static com.tordezo.tool.OneToOneSupport.clickRow;
import static com.tordezo.tool.OneToOneSupport.find;
import static com.tordezo.tool.OneToOneSupport.layout;
import static com.tordezo.tool.OneToOneSupport.open;
import static com.tordezo.tool.OneToOneSupport.rowShowing;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tordezo.TestServer;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.MenuItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Binding a teacher to weekly slots: a student without a package is refused at each step,
 * and told so; a student with a package binds a teacher's weekly time up to the package's number,
 * and the teacher shows among the bound ones with the days the package has left; a bound time
 * is cancelled from the teacher's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseBindTimeActivityTest {

    /**
     * Depth-first search of the view tree that returns the first enabled CheckBox, or null when
     * there is none. Disabled boxes are skipped, so a disabled cell never counts as a match.
     */
    private static CheckBox firstBox(View view) {
        if (view instanceof CheckBox && view.isEnabled()) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in index order and the first hit returns at once, so the
            // result is the earliest enabled box in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox box = firstBox(((ViewGroup) view).getChildAt(i));
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }

    /** Anna's weekly time, 19:00, the one free to bind, in the grid of times. */
    private static CheckBox annasTime(ChooseBindTimeActivity times) {
        GridView grid = (GridView) times.findViewById(R.id.gv_menu);
        // setSelection brings the 19:00 item into view. The loop does not stop at a match, so if
        // several items matched, the last one would win.
        for (int i = 0; i < grid.getCount(); i++) {
            if ("19:00".equals(((MenuItem2) grid.getItemAtPosition(i)).time)) {
                grid.setSelection(i);
            }
        }
        // The grid is laid out before the search so that its child views exist for firstBox to
        // walk.
        layout(grid);
        CheckBox slot = firstBox(grid);
        // This guards that the first enabled box really is the 19:00 one, not some other enabled
        // time.
        assertEquals("19:00", slot.getText().toString());
        return slot;
    }

    @Test
    public void myTeachersRefusesToAddABinding() throws Exception {
        TestServer.logIn();
        MyCollectionTeachersActivity mine = Robolectric.buildActivity(MyCollectionTeachersActivity.class).setup().get();

        // Without a package the add button shows a refusal dialog. The checks read that dialog's
        // text and confirm that nothing was started.
        mine.findViewById(R.id.bound_teacher_add).performClick();

        assertEquals(mine.getString(R.string.you_have_not_buy_package_can_not_bind_teacher),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // getNextStartedActivity returns null when no intent was queued, so null proves the click
        // did not navigate.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void bindableTeacherCannotBeChosenWithoutAPackage() throws Exception {
        TestServer.logIn();
        ChooseCanBindTeacherActivity candidates = Robolectric.buildActivity(ChooseCanBindTeacherActivity.class).setup().get();
        waitForText(candidates, "Anna");

        // Tapping Anna's row refuses in the same way: the dialog text is checked and no activity
        // start is queued.
        clickRow(candidates.getWindow().getDecorView(), "Anna");

        assertEquals(candidates.getString(R.string.can_not_bind_ph_teacher_remind),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void noWeeklySlotCanBeBoundWithoutAPackage() throws Exception {
        TestServer.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseBindTimeActivity.class);
        intent.putExtra("tid", "201");
        ChooseBindTimeActivity times = Robolectric.buildActivity(ChooseBindTimeActivity.class, intent).setup().get();
        // The counter text is the string resource followed by the number of bindings left. For a
        // student without a package that number is 0.
        waitForText(times, times.getString(R.string.now_you_can_bind) + 0);

        CheckBox slot = annasTime(times);
        slot.performClick();

        // With nothing left to bind, the click raises a toast and the box stays unchecked.
        assertEquals(times.getString(R.string.you_bave_no_left_bind_num), ShadowToast.getTextOfLatestToast());
        assertFalse(slot.isChecked());
        // Confirming with no time chosen only shows a toast. A saveBind hit count of 0 proves no
        // request reached the server.
        times.findViewById(R.id.tv_confirm_bind).performClick();
        assertEquals(times.getString(R.string.please_choose_bind_time_point), ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestServer.get().hits("V1/Teachers/saveBind"));
    }

    @Test
    public void aWeeklyTimeIsBoundUpToThePackagesNumber() throws Exception {
        // Logs in as the student with a package, whose one existing binding is to Ben at 20:00.
        TestServer.logIn("13800000003", "max456");
        MyCollectionTeachersActivity mine = Robolectric.buildActivity(MyCollectionTeachersActivity.class).setup().get();
        ((TabLayout) mine.findViewById(R.id.main_tabs)).getTabAt(1).select();
        ListView bound = (ListView) mine.findViewById(R.id.lv_my_bound_teacher);
        // The bound list fills after the server answers, so each poll lays it out again before
        // looking for Ben's row.
        TestServer.waitFor(() -> {
            layout(bound);
            return find(bound, "Ben") != null;
        });
        // Anna must not be bound yet, so her row appearing later can only come from this binding.
        assertNull(find(bound, "Anna"));

        mine.findViewById(R.id.bound_teacher_add).performClick();
        ChooseCanBindTeacherActivity candidates = open(ChooseCanBindTeacherActivity.class);
        clickRow(candidates.getWindow().getDecorView(), "Anna");
        ChooseBindTimeActivity times = open(ChooseBindTimeActivity.class);
        // One binding is left before the click and 0 after it, so checking the box used up the
        // package's last binding.
        waitForText(times, times.getString(R.string.now_you_can_bind) + 1);
        annasTime(times).performClick();
        waitForText(times, times.getString(R.string.now_you_can_bind) + 0);
        times.findViewById(R.id.tv_confirm_bind).performClick();
        // The confirm dialog has to be accepted before the bind is sent. The screen finishes once
        // that has happened.
        clickDialog(DialogAction.POSITIVE);
        TestServer.waitFor(times::isFinishing);

        assertEquals(times.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        // The new binding, teacher 201 at 19:00, sits after the existing one to 202 at 20:00 in
        // the stored array.
        assertEquals("[{\"id\":\"60001\",\"tid\":\"202\",\"just_time\":\"20:00\"},{\"id\":\"70001\",\"tid\":\"201\",\"just_time\":\"19:00\"}]",
                TestServer.get().student("13800000003").get("binds").toString());
        // her time holds while Max's package runs: 90 days, bought 35 days ago
        View anna = rowShowing(bound, "Anna");
        // 90 − 35 = 55, which is the number of days left shown on Anna's row.
        assertEquals("55", ((TextView) anna.findViewById(R.id.bind_teacher_left_day)).getText().toString());
    }

    @Test
    public void aBoundTimeIsCancelledFromTheTeachersProfile() throws Exception {
        TestServer.logIn("13800000003", "max456");
        MyCollectionTeachersActivity mine = Robolectric.buildActivity(MyCollectionTeachersActivity.class).setup().get();
        ((TabLayout) mine.findViewById(R.id.main_tabs)).getTabAt(1).select();
        ListView bound = (ListView) mine.findViewById(R.id.lv_my_bound_teacher);
        // Ben's row opens his profile. The wait covers loading, until the cancel button shows.
        clickRow(bound, "Ben");
        CheckTeacherActivity profile = open(CheckTeacherActivity.class);
        TestServer.waitFor(() -> profile.findViewById(R.id.btn_cancel_binding).isShown());

        profile.findViewById(R.id.btn_cancel_binding).performClick();
        // The cancel choices appear in a dialog. Its decor view is laid out so the 20:00 entry can
        // be found and clicked.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layout(sheet);
        find(sheet, "20:00").performClick();
        clickDialog(DialogAction.POSITIVE);
        // Success shows as a toast only after the server answers, so the test polls for it.
        TestServer.waitFor(() -> profile.getString(R.string.cancel_bind_success).equals(ShadowToast.getTextOfLatestToast()));

        // The student's only binding is gone from the server.
        assertEquals("[]", TestServer.get().student("13800000003").get("binds").toString());
        // Ben drops out of the bound list once it reloads, so the test polls with a fresh layout
        // each time.
        TestServer.waitFor(() -> {
            layout(bound);
            return find(bound, "Ben") == null;
        });
        // no time left bound, the profile books as usual: 9 European classes left in the package
        profile.findViewById(R.id.btn_choose_course).performClick();
        waitForText(open(ReservationFormCidActivity.class), profile.getString(R.string.europe_discount) + 9);
    }
}
