/*
 * Checks the update prompt that home shows after log-in. setUp logs in and keeps a deep copy of
 * the server's appUpdate object. Each test sets the version and update_status through
 * serverVersion and starts BizHomeUnitListActivity. shownPrompt then finds the prompt by searching
 * each showing dialog's views for the find_new_version title. The @After method closes all screens
 * and puts the copied object back in the seed.
 */
package com.tordezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.account.AccountSupport;
import com.tordezo.business.activity.BizHomeUnitListActivity;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The update check that the home screen runs after log-in: no prompt when the server's
 * version is the installed one (the seed's), a prompt for a newer one whose "update" downloads
 * the package and hands it to the installer, without "cancel" when the update is forced.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    private ApiServer server;
    /**
     * This is the untouched appUpdate object, copied before any test changes the live one.
     */
    private JsonObject seedUpdate;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // deepCopy is needed because serverVersion changes the live object in place, so a plain
        // reference would restore the changed values.
        seedUpdate = server.store().object("appUpdate").deepCopy();
        TestServer.logIn();
    }

    @After
    public void restoreSeed() {
        AccountSupport.closeAll();
        synchronized (server.store()) {
            // JsonObject.add replaces the member under the same key, so the seed's original update
            // answer takes the place of the modified one.
            server.store().seed.add("appUpdate", seedUpdate);
        }
    }

    /**
     * update_status is sent as a string, and the tests use "0" for a normal update and "1" for a
     * forced one. Both fields change under the store's lock.
     */
    private void serverVersion(int version, String updateStatus) {
        synchronized (server.store()) {
            server.store().object("appUpdate").addProperty("version", version);
            server.store().object("appUpdate").addProperty("update_status", updateStatus);
        }
    }

    /** Starts home and returns the update prompt it shows once the check is answered. */
    private MaterialDialog homeUpdatePrompt() throws Exception {
        AccountSupport.start(BizHomeUnitListActivity.class, null);
        // The prompt appears only after the server answers the update check, so the test polls for
        // it.
        TestServer.waitFor(() -> shownPrompt() != null);
        return shownPrompt();
    }

    /** The update prompt that shows now, or null. */
    private static MaterialDialog shownPrompt() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.find_new_version);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ShadowDialog.getShownDialogs can still include dismissed dialogs, so isShowing keeps
            // only the one on screen. The title match keeps other dialogs from counting.
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), title)) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Depth-first search through the view tree for a TextView whose text equals the given text
     * exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void sameVersionDoesNotPrompt() throws Exception {
        // The installed versionCode comes from the package manager, so the server answers with
        // exactly the version the app already has.
        int installed = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode;
        serverVersion(installed, "0");
        final int before = server.hits("V1/AppInfo/newAppUpdate");
        AccountSupport.start(BizHomeUnitListActivity.class, null);
        TestServer.waitFor(() -> server.hits("V1/AppInfo/newAppUpdate") > before);
        // The idle runs the handling of the answer after the request is seen; without it,
        // assertNull could pass just because the response had not been handled yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownPrompt());
    }

    @Test
    public void newerVersionPromptsAndUpdateDownloadsTheInstaller() throws Exception {
        serverVersion(41, "0");
        final MaterialDialog prompt = homeUpdatePrompt();
        assertNotNull(prompt);
        // A prompt for an update that is not forced has this negative label.
        assertEquals("取消", prompt.getActionButton(DialogAction.NEGATIVE).getText().toString());

        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        // On mobile data the download asks first; the user goes on.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent install = AccountSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data path must point to a downloaded file that is not empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void forcedUpdatePromptsWithoutCancel() throws Exception {
        serverVersion(41, "1");
        MaterialDialog prompt = homeUpdatePrompt();
        assertNotNull(prompt);
        // A forced update leaves the negative button's label blank after trimming, so there is no
        // cancel option to offer.
        assertEquals("", prompt.getActionButton(DialogAction.NEGATIVE).getText().toString().trim());
    }
}
