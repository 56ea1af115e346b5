/*
 * Robolectric tests of the personal tab on the home screen. Each test logs in through TestServer,
 * then mineTab builds TabMainActivity, waits until its start-up request to the update endpoint
 * reaches the server, taps the tab and waits for the PersonalFragment to become live. Tests then
 * click views in that fragment and check files on disk, toasts, dialogs or the next started
 * activity. A test that changes the server's stored update object puts the old value back in a
 * finally block, because later tests share the same server.
 */
package com.tordezo.tool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.OneToOneSupport;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.AccountAndPasswordActivity;
import com.tordezo.tool.activity.BuyMokaLessonActivity;
import com.tordezo.tool.activity.TabMainActivity;
import com.tordezo.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The personal tab: clear the cache (once), check for updates, purchase, account. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    /** The home screen with its personal tab tapped, once the start-up checks are answered. */
    private static TabMainActivity mineTab() throws Exception {
        ApiServer server = TestServer.get();
        // Called before the activity is built, so whatever it records for student 10001 is already
        // in place when home runs its start-up work.
        OneToOneSupport.noticeRead("10001");
        // The hit count is taken before building, so the wait below passes only on a request made
        // by this activity, not on one made earlier on the shared server.
        int before = server.hits("V1/AppInfo/newAppUpdate");
        TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // Tapping the tab only after the update request has gone out keeps the start-up check and
        // the tab switch from overlapping.
        TestServer.waitFor(() -> server.hits("V1/AppInfo/newAppUpdate") > before);
        home.findViewById(R.id.ll_tab_mine).performClick();
        // Only a PersonalFragment that is resumed and not hidden counts, so an instance that was
        // added but is still hidden behind another tab does not end the wait.
        TestServer.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof PersonalFragment && f.isResumed() && !f.isHidden()) {
                    return true;
                }
            }
            return false;
        });
        return home;
    }

    @Test
    public void clearsTheCacheOnlyOnce() throws Exception {
        TestServer.logIn();
        TabMainActivity home = mineTab();
        // A one-byte file in the cache directory gives the clear action something to delete.
        File cached = new File(StorageUtil.getCacheDirPath(), "page.tmp");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(1);
        out.close();

        home.findViewById(R.id.clean_cache).performClick();
        assertFalse(cached.exists());
        // The clear removes the directory's contents, but the directory itself must still exist
        // afterwards.
        assertTrue(new File(StorageUtil.getCacheDirPath()).isDirectory());
        // The completion toast only appears after a delay, so the main looper is advanced 3.5
        // seconds before the toast text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("清理完成!", ShadowToast.getTextOfLatestToast());

        // A second click in the same session shows a different toast instead of clearing again.
        home.findViewById(R.id.clean_cache).performClick();
        assertEquals("您已经清理过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkForUpdatesOffersANewerVersion() throws Exception {
        TestServer.logIn();
        TabMainActivity home = mineTab();
        // This is the live object the server answers with, so version 41 takes effect on the next
        // check. The finally block sets 40 back for later tests.
        JsonObject update = TestServer.get().store().object("appUpdate");
        update.addProperty("version", 41);
        try {
            home.findViewById(R.id.check_update).performClick();
            // The dialog appears only after the server's answer arrives, so the test polls for a
            // MaterialDialog before reading its title.
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.find_new_version), dialog.getTitleView().getText().toString());
        } finally {
            update.addProperty("version", 40);
        }
    }

    @Test
    public void opensThePurchaseAndTheAccount() throws Exception {
        TestServer.logIn();
        TabMainActivity home = mineTab();
        View buy = home.findViewById(R.id.rl_my_buy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the check after
        // the next click sees only the account screen's intent.
        assertEquals(BuyMokaLessonActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.rl_my_change_password).performClick();
        assertEquals(AccountAndPasswordActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
