/*
 * Launches the report screen with a page URL and share texts, drives its WebView callbacks by hand
 * and follows a share tap to the toast. The URL and title travel in a WebLaunchConfig and the
 * share texts in ShareParams. launch sends an intent that BizStepSupport.next() hands back to
 * build the screen.
 */
package com.tordezo.business.activity;

import static com.tordezo.business.BizStepSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tordezo.TestServer;
import com.tordezo.business.BizStepSupport;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * B17: the study report page loads with its share button, which shows once the page has loaded;
 * sharing goes through the share menu and the share stand-in delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewWithBottomShareButtonActivityTest {

    @Test
    public void reportLoadsAndItsShareIsDelivered() throws Exception {
        String url = TestServer.get().page("files/report/4111.html", "Study report", "<p>Lesson 1 done</p>");
        WebViewWithBottomShareButtonActivity.launch(start(Activity.class, new Intent()),
                new WebViewActivity.WebLaunchConfig(url, "Study report"),
                new WebViewWithBottomShareButtonActivity.ShareParams("My business English report", "Share my report"));
        WebViewWithBottomShareButtonActivity report = start(WebViewWithBottomShareButtonActivity.class, BizStepSupport.next());

        WebView web = (WebView) report.findViewById(R.id.web_view);
        // Robolectric's WebView records the URL it was asked to load rather than loading it, so
        // this checks that the launch config reached the view.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        TextView share = (TextView) report.findViewById(R.id.tv_share);
        assertEquals("Share my report", share.getText().toString());
        // No real page load happens, so the client's start and finish callbacks are called by hand
        // to show the share button hidden while loading and visible after.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        assertEquals(View.INVISIBLE, share.getVisibility());
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.share_wechat).performClick();
        // The share completes asynchronously. The wait ends at the first toast, and the lines
        // after it check that this toast carries the success text and that the menu has closed.
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertFalse(menu.isShowing());
        assertEquals(report.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }
}
