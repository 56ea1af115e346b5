/*
 * Tests a booked class's detail screen. Before each test the student logs in, upcoming classes are
 * cleared, book("202", "9012", "3112") adds class 9012 and noticeRead is called for 10001; after
 * each test the upcoming classes are cleared again. openFromTheList reaches the detail through the
 * home screen's upcoming list, as a user would, and waits for the lesson title. The tests cover
 * the tool dialog and live-class intent, the Skype ID dialog and clipboard, the materials PDF URL,
 * and the refusal to change the tool close to the start.
 */
package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.book;
import static com.tordezo.tool.OneToOneSupport.classOf;
import static com.tordezo.tool.OneToOneSupport.clearUpcoming;
import static com.tordezo.tool.OneToOneSupport.clickDialog;
import static com.tordezo.tool.OneToOneSupport.clickRow;
import static com.tordezo.tool.OneToOneSupport.nextStarted;
import static com.tordezo.tool.OneToOneSupport.noticeRead;
import static com.tordezo.tool.OneToOneSupport.open;
import static com.tordezo.tool.OneToOneSupport.store;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tordezo.TestServer;
import com.tordezo.stubserver.Store;
import com.tordezo.teach.activity.PdfActivity;
import com.tordezo.teach.activity.TeachingActivityFT;
import com.tordezo.tool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A booked class's detail, reached from the upcoming list: the teaching tool, the live
 * class, the teacher's Skype ID, the materials.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.logIn();
        clearUpcoming();
        book("202", "9012", "3112");
        noticeRead("10001");
    }

    @After
    public void tearDown() {
        // Clearing again here keeps the booked class out of later tests that use the same store.
        clearUpcoming();
    }

    /** The upcoming list, then a tap on the class. */
    private static CourseDetailActivity openFromTheList() throws Exception {
        TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        waitForText(home, "Introducing yourself");
        // Taps the row showing the lesson title; open then takes the detail screen that the tap
        // started.
        clickRow((ListView) home.findViewById(R.id.list_course), "Introducing yourself");
        CourseDetailActivity detail = open(CourseDetailActivity.class);
        waitForText(detail, "Everyday English 1");
        return detail;
    }

    @Test
    public void choosingTheAppClassroomLetsTheStudentEnterTheLiveClass() throws Exception {
        CourseDetailActivity detail = openFromTheList();
        assertEquals("Ben", ((TextView) detail.findViewById(R.id.teacherName)).getText().toString());

        detail.findViewById(R.id.couresdetail_ll_softwave).performClick();
        // The tool chooser is ready only when the latest dialog is showing and holds the
        // app-classroom option, so all three are polled together.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.pingtaishouke) != null);
        Dialog tools = ShadowDialog.getLatestDialog();
        // Ben teaches by Skype and in the app classroom only
        assertEquals(View.GONE, tools.findViewById(R.id.qqshouke).getVisibility());
        tools.findViewById(R.id.pingtaishouke).performClick();
        // The server's use_tool turns to "9" first, then the label switches to the platform text;
        // each is awaited in turn.
        TestServer.waitFor(() -> "9".equals(classOf("9012").get("use_tool").getAsString()));
        TestServer.waitFor(() -> detail.getString(R.string.platform_teaching)
                .equals(((TextView) detail.findViewById(R.id.toolId)).getText().toString()));

        detail.findViewById(R.id.go_to_class).performClick();
        Intent live = nextStarted(TeachingActivityFT.class);
        // The live-class screen receives the class id 9012.
        assertEquals("9012", live.getStringExtra("class_id"));
    }

    @Test
    public void aSkypeClassNamesTheTeachersSkypeIdToCopy() throws Exception {
        CourseDetailActivity detail = openFromTheList();

        detail.findViewById(R.id.go_to_class).performClick();

        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // The dialog text holds the ID after a colon, as in ":ben.english".
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains(":ben.english"));
        // After the negative button, the clipboard holds the bare ID ben.english.
        clickDialog(DialogAction.NEGATIVE);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ben.english", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void materialsOpenTheLessonsBook() throws Exception {
        CourseDetailActivity detail = openFromTheList();

        detail.findViewById(R.id.tv_preview_materials).performClick();

        Intent pdf = nextStarted(PdfActivity.class);
        // The expected URL is asked from the test server, so it matches whatever address the
        // server runs on.
        assertEquals(TestServer.get().url("files/books/3112.pdf"), pdf.getStringExtra("pdfurl"));
    }

    @Test
    public void toolCannotChangeWithinTwoHoursOfTheClass() throws Exception {
        // The store is locked while begin_time changes, since the server may read it from another
        // thread.
        synchronized (store()) {
            // Store.now() + 3600 puts the start one hour ahead, inside the two-hour limit the
            // dialog names.
            store().classOf("10001", "9012").addProperty("begin_time", Store.now() + 3600);
        }
        CourseDetailActivity detail = openFromTheList();

        detail.findViewById(R.id.couresdetail_ll_softwave).performClick();

        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("the class starts within two hours and can no longer be changed",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // use_tool reads "1" after the refusal, so the refused choice did not change the class on
        // the server.
        assertEquals("1", classOf("9012").get("use_tool").getAsString());
    }
}
