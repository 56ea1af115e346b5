/*
 * Tests the community post list and the comment screen against the stub ApiServer. openCommunity
 * logs in, builds the community screen for Circle and waits until its list has rows. thread601
 * pulls post 601's data out of that list, and openComments hands it to the comment screen as an
 * extra and waits for the comments. The comment and like tests compare server hit counts and row
 * texts, built with getView, before and after a click.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tordezo.TestServer;
import com.tordezo.http.entity.CommunityEntity;
import com.tordezo.social.SocialSupport;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The community lists posts; a post's comments take a new comment and a like. */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

    private static CommunityActivity openCommunity() throws Exception {
        TestServer.logIn();
        final CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class,
                CommunityActivity.newIntent(RuntimeEnvironment.getApplication(), "Circle")).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // The list fills after the server answers, so the test polls until rows exist.
        TestServer.waitFor(() -> !SocialSupport.rows(list).isEmpty());
        return activity;
    }

    private static CommunityCommentListActivity openComments(CommunityEntity.Data post) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityCommentListActivity.class);
        intent.putExtra(CommunityCommentListActivity.EXTRA_POST, post);
        final CommunityCommentListActivity activity = Robolectric.buildActivity(CommunityCommentListActivity.class, intent)
                .setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_community_comment);
        // getAdapter is null until the screen sets one, so it is checked before getCount is
        // called.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return activity;
    }

    private static CommunityEntity.Data thread601(CommunityActivity community) {
        ListView list = (ListView) community.findViewById(R.id.listview);
        // The list's adapter is a HeaderViewListAdapter. Reading items from the wrapped adapter
        // gives data positions without the header rows.
        android.widget.Adapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CommunityEntity.Data d = (CommunityEntity.Data) adapter.getItem(i);
            if ("601".equals(d.tid)) {
                return d;
            }
        }
        // Failing here names the missing thread, rather than failing later on a null.
        throw new AssertionError("thread 601 not listed");
    }

    @Test
    public void postsListedAndTapOpensThePostPage() throws Exception {
        CommunityActivity activity = openCommunity();
        List<View> rows = SocialSupport.rows((ListView) activity.findViewById(R.id.listview));
        // The list must hold exactly two posts. Their texts are joined so the checks hold
        // whichever row comes first.
        assertEquals(2, rows.size());
        String shown = SocialSupport.text(rows.get(0)) + SocialSupport.text(rows.get(1));
        assertTrue(shown, shown.contains("Five phrases to open a meeting"));
        assertTrue(shown, shown.contains("Tell us about your weekend in English"));

        rows.get(0).performClick();
        // getNextStartedActivity takes the intent queued by the click.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityWebViewActivity.class.getName(), next.getComponent().getClassName());
        // Only the thread path is checked, so the host the test server runs on does not matter.
        assertTrue(next.getStringExtra(WebViewActivity.WEB_URL).contains("files/bbs/thread-"));
    }

    @Test
    public void commentIsSentAndShownAndEmptyOneRefused() throws Exception {
        ApiServer server = TestServer.get();
        CommunityCommentListActivity comments = openComments(thread601(openCommunity()));
        ListView list = (ListView) comments.findViewById(R.id.list_community_comment);
        String before = rowsText(list);
        assertTrue(before, before.contains("I say: let's get started!"));

        // The endpoint's hit count before sending. The count is unchanged after an empty send,
        // showing that no request went out.
        int sends = server.hits("bbs/api/V1/GetBbsPostInfo.php");
        comments.findViewById(R.id.tv_community_comment_send).performClick();
        assertEquals(comments.getString(R.string.tool4a_comment_empty), ShadowToast.getTextOfLatestToast());
        // Idling the main looper runs whatever the click posted, so any request would be counted
        // before the comparison.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(sends, server.hits("bbs/api/V1/GetBbsPostInfo.php"));

        // nanoTime makes the text unique, so finding it proves this run's comment arrived and not
        // one left from an earlier run.
        String text = "Shall we begin? " + System.nanoTime();
        ((android.widget.EditText) comments.findViewById(R.id.et_community_comment)).setText(text);
        comments.findViewById(R.id.tv_community_comment_send).performClick();
        TestServer.waitFor(() -> rowsText(list).contains(text));
        assertEquals(comments.getString(R.string.tool4a_comment_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeCountsOnceOnServer() throws Exception {
        ApiServer server = TestServer.get();
        CommunityCommentListActivity comments = openComments(thread601(openCommunity()));
        ListView list = (ListView) comments.findViewById(R.id.list_community_comment);
        // Mia's voice comment (6004): nobody has liked it in the seed.
        View row = null;
        // Each row is built by getView without a recycled view. The loop keeps the last row named
        // Mia.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            View name = v.findViewById(R.id.community_comment_name);
            if (name != null && "Mia".contentEquals(((android.widget.TextView) name).getText())) {
                row = v;
            }
        }
        assertTrue("Mia's comment shown", row != null);
        String count = ((android.widget.TextView) row.findViewById(R.id.like_count)).getText().toString();
        row.findViewById(R.id.comment_like_ll).performClick();
        final View liked = row;
        // The count changes only once the server's answer has been applied, so the test waits for
        // any change and then checks it rose by exactly one, for example from "0" to "1".
        TestServer.waitFor(() -> !count.contentEquals(((android.widget.TextView) liked.findViewById(R.id.like_count)).getText()));
        assertEquals(String.valueOf(Integer.parseInt(count) + 1),
                ((android.widget.TextView) row.findViewById(R.id.like_count)).getText().toString());
    }

    /**
     * Joins the text of every item, building each row fresh from the adapter, so items not
     * currently laid out on screen are covered too.
     */
    private static String rowsText(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(SocialSupport.text(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }
}
