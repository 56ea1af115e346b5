/*
 * Tests the home activity, which hosts four tab fragments and runs start-up work against the stub
 * server. The shown helper finds the one fragment that is added and not hidden, so tab taps can be
 * checked. Each of the other tests sets up server state, builds the activity and waits for one
 * effect. These effects are: the important-notice dialog opening a message and marking it read,
 * the forced update dialog, the IM log-in with the IM tab chosen by an intent extra, and the
 * upload of a crash log file followed by its deletion.
 */
package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.clickDialog;
import static com.tordezo.tool.OneToOneSupport.nextStarted;
import static com.tordezo.tool.OneToOneSupport.noticeRead;
import static com.tordezo.tool.OneToOneSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.netease.nimlib.LocalIm;
import com.tordezo.TestServer;
import com.tordezo.business.fragment.BizHomePackListFragment;
import com.tordezo.config.PathConfig;
import com.tordezo.http.entity.MessagesEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.fragment.ContactFragment;
import com.tordezo.tool.fragment.FutureClassListFragment;
import com.tordezo.tool.fragment.PersonalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The home shell: its tabs, the important notice, the update check, the IM log-in and the
 * log upload.
 */
@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {

    /**
     * Returns the single visible tab fragment, or null when there is none, and fails the test if
     * two are visible at once, since hidden tabs stay added.
     */
    private static Fragment shown(TabMainActivity home) {
        Fragment shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // getFragments can hold null entries, so those are skipped.
            if (f != null && f.isAdded() && !f.isHidden()) {
                assertEquals("one tab at a time", null, shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void tabsSwitchTheirPages() throws Exception {
        TestServer.logIn();
        TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // The course tab is shown right after setup, without waiting.
        assertTrue(shown(home) instanceof FutureClassListFragment);

        home.findViewById(R.id.ll_tab_business).performClick();
        TestServer.waitFor(() -> shown(home) instanceof BizHomePackListFragment);
        home.findViewById(R.id.ll_tab_im).performClick();
        TestServer.waitFor(() -> shown(home) instanceof ContactFragment);
        home.findViewById(R.id.ll_tab_mine).performClick();
        TestServer.waitFor(() -> shown(home) instanceof PersonalFragment);
        home.findViewById(R.id.ll_tab_course).performClick();
        TestServer.waitFor(() -> shown(home) instanceof FutureClassListFragment);
    }

    @Test
    public void importantNoticeOpensTheMessageAndMarksItRead() throws Exception {
        TestServer.logIn();
        // Removing message 71 from the student's read set makes it an unread important notice,
        // which the home screen then shows as a dialog.
        JsonObject read = store().mine("10001", "readMessages");
        read.remove("71");
        Robolectric.buildActivity(TabMainActivity.class).setup();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "Spring speaking week".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));

        clickDialog(DialogAction.POSITIVE);

        Intent message = nextStarted(PlainMessageActivity.class);
        assertEquals("71", ((MessagesEntity.Data) message.getSerializableExtra("data")).id);
        // The read mark lands in this same JSON object, so the test polls it rather than checking
        // once.
        TestServer.waitFor(() -> read.has("71"));
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        TestServer.logIn();
        JsonObject update = store().object("appUpdate");
        // Version 41 with update_status 1 makes the server offer a forced update; the finally
        // block restores 40 and 0 for later tests.
        update.addProperty("version", 41);
        update.addProperty("update_status", "1");
        try {
            // Marking the notices read stops a notice dialog from becoming the latest dialog in
            // place of the update dialog.
            noticeRead("10001");
            TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().get();
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.find_new_version), dialog.getTitleView().getText().toString());
            // a forced update has no way out
            assertEquals("", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
            assertEquals(home.getString(R.string.update), dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        } finally {
            update.addProperty("version", 40);
            update.addProperty("update_status", "0");
        }
    }

    @Test
    public void logsInToImAndOpensTheImTabForAnImMessage() throws Exception {
        TestServer.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class);
        // KEY_RECV_IM_MESSAGE makes the home screen open on the IM tab rather than the course tab.
        intent.putExtra(TabMainActivity.KEY_RECV_IM_MESSAGE, "1");
        TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class, intent).setup().get();

        TestServer.waitFor(() -> shown(home) instanceof ContactFragment);
        // The IM account is the student id with the prefix stu_, the same form the data card uses
        // for chat.
        assertEquals("stu_10001", LocalIm.get().getAccount());
    }

    @Test
    public void uploadsTheCrashLogs() throws Exception {
        TestServer.logIn();
        File crash = new File(PathConfig.crashDir, "crash-test.log");
        crash.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(crash);
        out.write("java.lang.IllegalStateException: test".getBytes("UTF-8"));
        out.close();
        // Counting the upload records first lets the new record be picked by index after the wait.
        int before = TestServer.get().records("appLogUpload").size();

        Robolectric.buildActivity(TabMainActivity.class).setup();

        TestServer.waitFor(() -> TestServer.get().records("appLogUpload").size() > before);
        JsonObject record = TestServer.get().records("appLogUpload").get(before);
        assertEquals("10001", record.get("sid").getAsString());
        // The crash file is deleted once it has been uploaded.
        assertFalse(crash.exists());
        assertNotNull(record.get("filename"));
    }
}
