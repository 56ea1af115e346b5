package com.tordezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.UserSession;
import com.tordezo.account.AccountSupport;
import com.tordezo.business.activity.BizHomeUnitListActivity;
import com.tordezo.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A crash writes a crash log and uploads it (AppLogUploader, the server's appLogUpload
 * records); a crash during a class also reports the class as crashed.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // The handler is installed once per process; the host creates the application for every
        // test, so it is installed afresh here over the plain default.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashHandler.getInstance().init(MyApplication.getInstance());
        TestServer.logIn();
        AccountSupport.start(BizHomeUnitListActivity.class, null);
    }

    @After
    public void tearDown() {
        AccountSupport.closeAll();
        UserSession.classId = null;
    }

    /** An exception escapes on the main thread: the runtime hands it to the default handler. */
    private static void crash() {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(),
                new IllegalStateException("crash in test"));
    }

    @Test
    public void crashLogIsWrittenAndUploaded() throws Exception {
        final int before = server.records("appLogUpload").size();
        crash();
        TestServer.waitFor(() -> server.records("appLogUpload").size() > before);

        List<JsonObject> uploads = server.records("appLogUpload");
        JsonObject upload = uploads.get(uploads.size() - 1);
        assertEquals(UserSession.currentUser.getId(), upload.get("sid").getAsString());
        assertTrue(upload.get("filename").getAsString().endsWith(".zip"));
        assertTrue(upload.get("size").getAsInt() > 0);
        TestServer.waitFor(() -> !FileUtil.getCrashZipFile().exists());
        assertFalse(FileUtil.getCrashZipFile().exists());
    }

    @Test
    public void crashInClassReportsTheClass() throws Exception {
        final int before = server.records("classRecordLog").size();
        UserSession.classId = "9001";
        crash();
        TestServer.waitFor(() -> server.records("classRecordLog").size() > before);

        List<JsonObject> records = server.records("classRecordLog");
        JsonObject record = records.get(records.size() - 1);
        assertEquals("9001", record.get("cid").getAsString());
        assertEquals("5", record.get("type").getAsString());
    }
}
