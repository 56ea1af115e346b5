/*
 * Offers a skin through the server's seed and checks that it is downloaded and kept. The skin's
 * md5 is taken from the server's own splash.png, and its time window runs from one hour ago to one
 * hour ahead. Opening TabMainActivity leads to a mobile-data confirmation, which the test accepts.
 * The test then waits until the zip_md5 preference matches and hashes the file named by zip_path.
 * The @After method removes the "skin" entry so later tests are not offered it.
 */
package com.tordezo.util;

import static org.junit.Assert.assertEquals;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.account.AccountSupport;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.TabMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * The skin. When the home shell opens and the server offers a skin within its time window,
 * the skin file is downloaded, checked against its md5 and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSkinManagerTest {
    private ApiServer server;

    @After
    public void restoreSeed() {
        // Seed edits are made while holding the store's monitor, the same way as when the skin is
        // added in the test.
        synchronized (server.store()) {
            server.store().seed.remove("skin");
        }
    }

    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            // Masking with 0xff and formatting as %02x turns each byte into two lowercase hex
            // digits, so the 16-byte digest becomes 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    @Test
    public void offeredSkinIsDownloadedAndKept() throws Exception {
        server = TestServer.get();
        final String md5 = md5(new File(server.store().dir, "files/splash.png"));
        // The times are whole seconds sent as strings. One hour either side of now keeps the skin
        // inside its window for the whole test.
        long now = System.currentTimeMillis() / 1000;
        JsonObject skin = new JsonObject();
        skin.addProperty("begin_time", String.valueOf(now - 3600));
        skin.addProperty("end_time", String.valueOf(now + 3600));
        // The url points to the same server file that was hashed above, so a correct download must
        // give the same md5.
        skin.addProperty("url", "files/splash.png");
        skin.addProperty("md5", md5);
        synchronized (server.store()) {
            server.store().seed.add("skin", skin);
        }
        TestServer.logIn();
        com.tordezo.tool.OneToOneSupport.noticeRead("10001");

        AccountSupport.start(TabMainActivity.class, null);
        // On mobile data the app asks before downloading; the user goes on.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_no_wifi),
                ask.getContentView().getText().toString());
        // The positive button accepts the download on mobile data; without this click, nothing is
        // fetched.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // zip_md5 only matches once the skin has been stored, so it serves as the signal that the
        // download has finished.
        TestServer.waitFor(() -> md5.equals(PreferenceUtils.getString("zip_md5")));
        String kept = PreferenceUtils.getString("zip_path");
        assertEquals(md5, md5(new File(kept)));
    }
}
