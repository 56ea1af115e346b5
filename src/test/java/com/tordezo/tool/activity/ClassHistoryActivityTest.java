package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.clickRow;
import static com.tordezo.tool.OneToOneSupport.nextStarted;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;

import com.tordezo.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The finished classes; a one-to-one class opens its memo. (The day filter's date picker
 * needs its library's font assets, which the build does not yet put on the test class path.)
 */
@RunWith(RobolectricTestRunner.class)
public class ClassHistoryActivityTest {

    @Test
    public void finishedClassOpensItsMemo() throws Exception {
        TestServer.logIn();
        ClassHistoryActivity history = Robolectric.buildActivity(ClassHistoryActivity.class).setup().get();
        waitForText(history, "Hello and goodbye");

        clickRow(history.getWindow().getDecorView(), "Hello and goodbye");

        assertEquals("8002", nextStarted(NoteActivity.class).getStringExtra("id"));
    }
}
