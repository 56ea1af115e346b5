/*
 * Opens the business tab of the main shell for a logged-in student and waits for the pack title.
 * It then checks that the pack's description shows and that tapping the pack reveals no lesson
 * title.
 */
package com.tordezo.business.fragment;

import static com.tordezo.business.BizSupport.clickable;
import static com.tordezo.business.BizSupport.textView;
import static com.tordezo.business.BizSupport.withText;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tordezo.TestServer;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.TabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * B2: the course packs tab of the home shell; a student who has bought nothing sees the pack
 * with its description and no lessons in it.
 */
@RunWith(RobolectricTestRunner.class)
public class BizHomePackListFragmentTest {

    @Test
    public void unpaidPackShowsDescriptionAndNoLessons() throws Exception {
        TestServer.logIn();
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        main.findViewById(R.id.ll_tab_business).performClick();
        // Waiting for the title means the pack list has arrived from the server before any
        // assertion runs.
        TestServer.waitFor(() -> !withText(root, "Business English Basics").isEmpty());

        assertTrue(!withText(root, "Meetings, calls and e-mails at work").isEmpty());
        clickable(textView(root, "Business English Basics")).performClick();
        // The condition is true at once; this call gives the tap's results a turn before checking
        // that "Opening a meeting" is absent.
        TestServer.waitFor(() -> true);
        assertTrue(withText(root, "Opening a meeting").isEmpty());
    }
}
