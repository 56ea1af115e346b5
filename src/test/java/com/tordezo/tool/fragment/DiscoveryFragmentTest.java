/*
 * Tests for DiscoveryFragment, hosted alone in a plain FragmentActivity. The banner comes from the
 * server store's activities. The three entries each start their own screen, and next reads and
 * consumes the latest started intent. The second test blanks the image of activity "91" in the
 * shared store and restores it in a finally block, so a failure does not leave other tests with
 * changed seed data.
 */
package com.tordezo.tool.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.ActivitiesZoneActivity;
import com.tordezo.tool.activity.MyCollectionTeachersActivity;
import com.tordezo.tool.activity.StudyCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discovery page: its banner of activities and its three entries. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    private static FragmentActivity host() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so the fragment's views exist when host returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryFragment()).commitNow();
        return host;
    }

    private static String next(FragmentActivity host) {
        // getNextStartedActivity consumes the intent, so each call after a click sees only that
        // click's screen.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheBannerAndOpensTheEntries() throws Exception {
        TestServer.logIn();
        FragmentActivity host = host();
        ViewPager banner = (ViewPager) host.findViewById(R.id.vp_activity);
        TestServer.waitFor(() -> banner.getAdapter() != null);
        // The seed holds one activity with an image, so the banner has one page.
        assertEquals(1, banner.getAdapter().getCount());
        assertEquals(View.VISIBLE, host.findViewById(R.id.rl_carousel).getVisibility());
        // one banner: no page dots
        assertEquals(View.GONE, host.findViewById(R.id.vp_indicator).getVisibility());

        host.findViewById(R.id.tv_activity_zone).performClick();
        assertEquals(ActivitiesZoneActivity.class.getName(), next(host));
        host.findViewById(R.id.tv_study_circle).performClick();
        assertEquals(StudyCircleActivity.class.getName(), next(host));
        host.findViewById(R.id.tv_collect_teacher).performClick();
        assertEquals(MyCollectionTeachersActivity.class.getName(), next(host));
    }

    @Test
    public void noActivityWithAnImageHidesTheBanner() throws Exception {
        TestServer.logIn();
        JsonObject spring = Store.find(TestServer.get().store().array("activities"), "id", "91");
        // The original value is saved before the shared store is changed, so it can be put back
        // afterwards.
        String image = Store.str(spring, "image");
        // With an empty image, the seed has no activity with an image left to show.
        spring.addProperty("image", "");
        try {
            FragmentActivity host = host();
            // The activities reply arrives asynchronously. The adapter staying null shows that no
            // banner pages were built.
            TestServer.waitFor(() -> host.findViewById(R.id.rl_carousel).getVisibility() == View.GONE);
            assertEquals(null, ((ViewPager) host.findViewById(R.id.vp_activity)).getAdapter());
        } finally {
            spring.addProperty("image", image);
        }
    }
}
