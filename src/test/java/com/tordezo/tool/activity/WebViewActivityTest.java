package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.tordezo.TestServer;
import com.tordezo.http.entity.ShareEntity;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A web page served by the API server replacement, with its toolbar share button and the page's
 * bridge: the page calls the app by loading js://{json} links, which the screen's WebViewClient takes
 * (Robolectric runs no JavaScript, so the tests load those links as the page would). The app answers
 * the page with javascript: calls. The share stand-in delivers each share.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void pageLoadsTakesItsTitleAndSharesFromTheToolbar() throws Exception {
        // page registers a page with the given title and body under the path and returns the URL
        // it is served at.
        String url = TestServer.get().page("files/web/spring.html", "Spring speaking contest", "<p>Join us</p>");
        Intent intent = WebViewActivity.buildLaunchIntent(RuntimeEnvironment.getApplication(), url, true, null);
        ShareEntity share = new ShareEntity();
        share.title = "Spring speaking contest";
        share.url = url;
        // SHARE set to true with SHARE_DATA shows the share icon from launch, without waiting for
        // the page's init call.
        intent.putExtra(WebViewActivity.SHARE, true).putExtra(WebViewActivity.SHARE_DATA, share);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebView view = (WebView) web.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        View progress = web.findViewById(R.id.progressBar);
        // Called directly because the shadow WebView fires no load callbacks. The progress bar
        // must show on start and hide on finish.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        assertEquals(View.GONE, progress.getVisibility());
        // The toolbar takes the title the loaded page reports (Robolectric's WebView reports its url).
        assertEquals(view.getTitle(), web.getSupportActionBar().getTitle().toString());

        View shareIcon = web.findViewById(R.id.image_share);
        assertEquals(View.VISIBLE, shareIcon.getVisibility());
        shareIcon.performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        shadowOf(chooser).clickOnItem(0);
        // Delivered to WeChat friends (1): the page hears of the success.
        TestServer.waitFor(() -> "javascript:onCutScreenShare('1','1')".equals(shadowOf(view).getLastLoadedUrl()));
    }

    @Test
    public void loggedInPageGetsTheSessionCookieAndBackStepsThroughThePageThenCloses() throws Exception {
        // Logging in before the screen opens lets the session cookie be set for the page's host.
        TestServer.logIn();
        WebViewActivity web = open();
        String url = TestServer.get().url("files/web/event.html");
        // The cookie is read for the page's own URL, so the check proves it was set for the
        // server's host.
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("STUBSESSID="));

        WebView view = (WebView) web.findViewById(R.id.web_view);
        // While the page has history, the toolbar's home button steps back one page instead of
        // closing. The shadow counts the goBack calls.
        shadowOf(view).setCanGoBack(true);
        web.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        // With no history left, the same button finishes the screen.
        shadowOf(view).setCanGoBack(false);
        web.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageInitShowsOrHidesTheShareButtonAndPlainLinksStayInTheView() throws Exception {
        WebViewActivity web = open();
        View shareIcon = web.findViewById(R.id.image_share);
        assertEquals(View.GONE, shareIcon.getVisibility());

        assertTrue(bridge(web, "{\"pattern\":\"init\",\"data\":{\"channels\":[130,0],\"sharable\":true}}"));
        assertEquals(View.VISIBLE, shareIcon.getVisibility());
        assertTrue(bridge(web, "{\"pattern\":\"init\",\"data\":{\"channels\":[],\"sharable\":false}}"));
        assertEquals(View.GONE, shareIcon.getVisibility());

        WebView view = (WebView) web.findViewById(R.id.web_view);
        String link = TestServer.get().url("files/web/next.html");
        // An ordinary link to the server returns false, so the WebView loads it itself and no
        // other screen is opened.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
    }

    @Test
    public void pageShareOpensTheChooserAndClosingItTellsThePageCancelled() throws Exception {
        WebViewActivity web = open();
        bridge(web, "{\"pattern\":\"shareUrl\",\"shareEntity\":{\"title\":\"My score\",\"content\":\"96 points\","
                + "\"url\":\"" + TestServer.get().url("files/web/score.html") + "\"}}");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        // The chooser opened by the page's shareUrl call must offer three targets.
        assertEquals(3, chooser.getListView().getAdapter().getCount());

        chooser.dismiss();
        // Runs the posted work of the dismissal, so the page's cancel call has been made before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        WebView view = (WebView) web.findViewById(R.id.web_view);
        assertEquals("javascript:onCutScreenShare('0','0')", shadowOf(view).getLastLoadedUrl());
    }

    /** Robolectric's WebView draws no page: this one gives a picture of a drawn page, as a phone's does. */
    @Implements(WebView.class)
    public static class DrawnWebView extends ShadowWebView {
        /**
         * Returns a recorded picture 320 by 960 with nothing drawn, so the screenshot share has a
         * page-sized picture to turn into an image.
         */
        @Implementation
        protected Picture capturePicture() {
            Picture picture = new Picture();
            picture.beginRecording(320, 960);
            picture.endRecording();
            return picture;
        }
    }

    @Test
    @Config(shadows = DrawnWebView.class)
    public void pageScreenshotShareGoesToMomentsAndReportsTheSuccess() throws Exception {
        WebViewActivity web = open();
        bridge(web, "{\"pattern\":\"cutScreenShare\"}");
        WebView view = (WebView) web.findViewById(R.id.web_view);
        // Polled because the screenshot share finishes asynchronously. The second argument differs
        // from the toolbar share's ('1','1'), matching the other target.
        TestServer.waitFor(() -> "javascript:onCutScreenShare('1','2')".equals(shadowOf(view).getLastLoadedUrl()));
    }

    @Test
    public void pagePhotographSendsTheChosenAlbumPictureToThePage() throws Exception {
        WebViewActivity web = open();
        bridge(web, "{\"pattern\":\"photograph\",\"data\":{\"cutPic\":0}}");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the photo chooser is the album choice, which must start an ACTION_PICK for a
        // result.
        shadowOf(chooser).clickOnItem(1);
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 3 PNG, so its size can be checked after the trip through the content resolver,
        // the app and base64.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Makes the content resolver return these PNG bytes for the picked uri.
        shadowOf(web.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the pick result back to the screen as the gallery would.
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        WebView view = (WebView) web.findViewById(R.id.web_view);
        String call = shadowOf(view).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:onSelectPic('") && call.endsWith("')"));
        // Strips the 24-character "javascript:onSelectPic('" prefix and the two-character "')"
        // suffix, leaving only the base64 text.
        byte[] sent = Base64.decode(call.substring("javascript:onSelectPic('".length(), call.length() - 2), Base64.DEFAULT);
        Bitmap got = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(4, got.getWidth());
        assertEquals(3, got.getHeight());
    }

    /**
     * Opens a plain event page. There is no log-in unless the test logs in first.
     */
    private static WebViewActivity open() {
        String url = TestServer.get().page("files/web/event.html", "Event", "<p>Event</p>");
        return Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.buildLaunchIntent(RuntimeEnvironment.getApplication(), url, true, null)).setup().get();
    }

    /** The page calling the app: it loads a js:// link, which the screen's client takes. */
    private static boolean bridge(WebViewActivity web, String json) {
        WebView view = (WebView) web.findViewById(R.id.web_view);
        // Returns the client's answer, so callers can assert that the link was taken.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "js://" + json);
    }
}
