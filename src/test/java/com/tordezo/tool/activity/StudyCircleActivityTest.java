/*
 * Tests two list screens backed by the stub server after a student log-in. The study circle should
 * show two articles, with the small-talk one first. The activities zone should show one entry.
 * Tapping an article's container starts the web view screen with the share flag set.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tordezo.TestServer;
import com.tordezo.social.SocialSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The study circle and the activities zone list what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class StudyCircleActivityTest {

    @Test
    public void studyCircleListsArticlesAndOpensOne() throws Exception {
        TestServer.logIn();
        StudyCircleActivity activity = Robolectric.buildActivity(StudyCircleActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The list fills only after the server replies, so rows are counted once any are present.
        TestServer.waitFor(() -> !SocialSupport.rows(list).isEmpty());
        List<View> rows = SocialSupport.rows(list);
        assertEquals(2, rows.size());
        assertTrue(SocialSupport.text(rows.get(0)).contains("Small talk before a meeting"));
        rows.get(0).findViewById(R.id.container).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The share extra defaults to false when read, so this fails if the screen leaves it out.
        assertTrue(next.getBooleanExtra("share", false));
    }

    @Test
    public void activitiesZoneListsActivities() throws Exception {
        TestServer.logIn();
        ActivitiesZoneActivity activity = Robolectric.buildActivity(ActivitiesZoneActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        TestServer.waitFor(() -> !SocialSupport.rows(list).isEmpty());
        assertEquals(1, SocialSupport.rows(list).size());
    }
}
