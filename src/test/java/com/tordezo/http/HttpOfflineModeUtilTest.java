/*
 * Checks that HttpOfflineModeUtil stores replies and finds them again by URL path.
 */
package com.tordezo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Offline mode: a saved reply is found again by its URL path alone, whatever the host and query.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpOfflineModeUtilTest {

    @Test
    public void repliesAreKeyedByPath() {
        HttpOfflineModeUtil.init((Application) RuntimeEnvironment.getApplication());
        HttpOfflineModeUtil util = HttpOfflineModeUtil.getInstance();
        assertNull(util.getResponse("http://127.0.0.1/V1/Students/login"));

        util.setSaveForOfflineMode(true);
        util.saveResponse("http://127.0.0.1/V1/Students/login?phone=1", "{\"errorCode\":0}");

        // The reply was saved under /V1/Students/login, so it is found from another host, port and
        // query string.
        assertEquals("{\"errorCode\":0}", util.getResponse("http://10.0.0.1:80/V1/Students/login?phone=2"));
        // Once saving is on, an unknown path gives an empty string, whereas the same kind of
        // lookup before any save gave null.
        assertEquals("", util.getResponse("http://127.0.0.1/V1/Students/register"));
        // A string that does not parse as a URL gives null.
        assertNull(util.getResponse("not a url"));
    }
}
