/*
 * Tests that the study-ability report, once a student is logged in, loads a web page whose address
 * begins with http and shows the FAQ link.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.tordezo.TestServer;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The study-ability report loads the page the server names and offers its FAQ. */
@RunWith(RobolectricTestRunner.class)
public class StudyPowerActivityTest {

    @Test
    public void reportPageIsLoaded() throws Exception {
        TestServer.logIn();
        StudyPowerActivity activity = Robolectric.buildActivity(StudyPowerActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.study_power_webview);
        // The URL comes from the server, so the test waits until the shadow web view records a
        // load; the http prefix check accepts both http and https.
        TestServer.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.study_power_tv_faq).getVisibility());
    }
}
