/*
 * Tests the booked-class screen for a class that @Before books for tomorrow at 09:00. Setup waits
 * until the class time has loaded and checks the part name, so every test starts from a filled
 * screen. Changing the time goes through the booking screen, whose result is handed back to this
 * screen. Cancelling needs a confirmation dialog and ends with RESULT_CANCELED_CLASS and the class
 * id. Entering the classroom only gives a toast until the stored begin time is moved close to now.
 * @After drops the booked classes.
 */
package com.tordezo.business.activity;

import static com.tordezo.business.BizStepSupport.book;
import static com.tordezo.business.BizStepSupport.chooseTomorrow;
import static com.tordezo.business.BizStepSupport.classOfPart;
import static com.tordezo.business.BizStepSupport.start;
import static com.tordezo.business.BizStepSupport.tomorrowAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.business.BizStepSupport;
import com.tordezo.stubserver.Store;
import com.tordezo.teach.activity.TeachingActivityFT;
import com.tordezo.tool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * B14: a booked class shows its details; its time can be changed, it can be cancelled (which frees
 * the part on the server), and the classroom opens only from shortly before the class.
 */
@RunWith(RobolectricTestRunner.class)
public class BizBookClassInfoActivityTest {
    private long classId;
    private BizBookClassInfoActivity info;

    @Before
    public void openBookedClass() throws Exception {
        // The id is kept for the screen's intent, and for checking the cancel result's extra and
        // the classroom's class_id.
        classId = book(41119, 51112, tomorrowAt(9)).getClassId();
        info = start(BizBookClassInfoActivity.class, BizBookClassInfoActivity.newIntent(RuntimeEnvironment.getApplication(), classId));
        // The fields are filled from the server after start, so the time is empty until the
        // response is handled; the tests compare against this loaded value.
        TestServer.waitFor(() -> timeShown().length() > 0);
        assertTrue(((TextView) info.findViewById(R.id.tv_class_name)).getText().toString().contains("Part 2"));
    }

    @After
    public void dropClasses() {
        BizStepSupport.dropBookedClasses();
    }

    private String timeShown() {
        return ((TextView) info.findViewById(R.id.tv_class_time)).getText().toString();
    }

    @Test
    public void changeMovesTheClassToTheNewTime() throws Exception {
        String before = timeShown();
        info.findViewById(R.id.btn_change_time).performClick();
        // The change button starts the booking screen; its intent is kept so the result can be
        // routed back with the same intent.
        Intent change = BizStepSupport.next();
        BizBookClassActivity booking = start(BizBookClassActivity.class, change);
        chooseTomorrow(booking, "14:00");
        booking.findViewById(R.id.btn_action).performClick();
        TestServer.waitFor(booking::isFinishing);

        // The server record is checked first, so a move at 14:00 is proved even before the info
        // screen learns of it.
        assertEquals(tomorrowAt(14), Store.lng(classOfPart(41119), "begin_time"));
        // Passes the booking's own result code and intent; the two asserts below then need the
        // shown time to differ from before and contain "14:00".
        shadowOf(info).receiveResult(change, shadowOf(booking).getResultCode(), shadowOf(booking).getResultIntent());
        assertNotEquals(before, timeShown());
        assertTrue(timeShown().contains("14:00"));
    }

    @Test
    public void changeScreenIsTitledChangeTime() throws Exception {
        info.findViewById(R.id.btn_change_time).performClick();
        BizBookClassActivity booking = start(BizBookClassActivity.class, BizStepSupport.next());
        // The title is what tells a time change from a new booking, since both open
        // BizBookClassActivity.
        assertEquals(booking.getString(R.string.biz_change_class_time), booking.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void cancelFreesThePart() throws Exception {
        info.findViewById(R.id.btn_cancel_class).performClick();
        // The cancel tap only shows this dialog; the class is cancelled after its positive button
        // is pressed.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        TestServer.waitFor(info::isFinishing);

        assertNull(classOfPart(41119));
        assertEquals(BizBookClassInfoActivity.RESULT_CANCELED_CLASS, shadowOf(info).getResultCode());
        // The id comes back under EXTRA_CLASS_ID with default 0, so a missing extra fails the
        // compare against the booked id.
        assertEquals(classId, shadowOf(info).getResultIntent().getLongExtra(BizBookClassInfoActivity.EXTRA_CLASS_ID, 0));
    }

    @Test
    public void classroomOpensOnlyNearTheStart() throws Exception {
        info.findViewById(R.id.btn_enter_classroom).performClick();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        // A class that starts tomorrow is far outside the window the toast names, so the tap
        // starts no screen.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("opens 10 minutes before"));
        assertNull(BizStepSupport.next());

        Store store = TestServer.get().store();
        synchronized (store) {
            // Sets begin_time to Store.now() + 300 in the store's own time unit, so the second tap
            // falls inside the opening window.
            store.classOf("10001", String.valueOf(classId)).addProperty("begin_time", Store.now() + 300);
        }
        info.findViewById(R.id.btn_enter_classroom).performClick();
        Intent[] room = new Intent[1];
        // next() is polled until a screen has started, and the intent it gave is kept in the
        // array, so the asserts below need not call it again.
        TestServer.waitFor(() -> (room[0] = BizStepSupport.next()) != null);
        assertEquals(TeachingActivityFT.class.getName(), room[0].getComponent().getClassName());
        // The classroom gets the class id as a string extra, not as the long used elsewhere.
        assertEquals(String.valueOf(classId), room[0].getStringExtra("class_id"));
    }
}
