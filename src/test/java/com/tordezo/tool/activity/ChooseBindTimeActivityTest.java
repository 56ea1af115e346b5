package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.clickRow;
import static com.tordezo.tool.OneToOneSupport.layout;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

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
 * J21: binding a teacher to weekly slots: a student without a package is refused at each step,
 * and told so.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseBindTimeActivityTest {

    private static CheckBox firstBox(View view) {
        if (view instanceof CheckBox && view.isEnabled()) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox box = firstBox(((ViewGroup) view).getChildAt(i));
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }

    @Test
    public void myTeachersRefusesToAddABinding() throws Exception {
        TestServer.logIn();
        MyCollectionTeachersActivity mine = Robolectric.buildActivity(MyCollectionTeachersActivity.class).setup().get();

        mine.findViewById(R.id.bound_teacher_add).performClick();

        assertEquals(mine.getString(R.string.you_have_not_buy_package_can_not_bind_teacher),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void bindableTeacherCannotBeChosenWithoutAPackage() throws Exception {
        TestServer.logIn();
        ChooseCanBindTeacherActivity candidates = Robolectric.buildActivity(ChooseCanBindTeacherActivity.class).setup().get();
        waitForText(candidates, "Anna");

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
        waitForText(times, times.getString(R.string.now_you_can_bind) + 0);

        // Anna's weekly time, 19:00, is the one free to bind
        GridView grid = (GridView) times.findViewById(R.id.gv_menu);
        for (int i = 0; i < grid.getCount(); i++) {
            if ("19:00".equals(((MenuItem2) grid.getItemAtPosition(i)).time)) {
                grid.setSelection(i);
            }
        }
        layout(grid);
        CheckBox slot = firstBox(grid);
        assertEquals("19:00", slot.getText().toString());
        slot.performClick();

        assertEquals(times.getString(R.string.you_bave_no_left_bind_num), ShadowToast.getTextOfLatestToast());
        assertFalse(slot.isChecked());
        times.findViewById(R.id.tv_confirm_bind).performClick();
        assertEquals(times.getString(R.string.please_choose_bind_time_point), ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestServer.get().hits("V1/Teachers/saveBind"));
    }
}
