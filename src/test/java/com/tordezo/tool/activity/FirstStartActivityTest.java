/*
 * A Robolectric test of the three-page first-run pager. The button is hidden on the first page and
 * visible on the last, where the page indicator is hidden. Tapping the button starts the log-in
 * screen and finishes the intro.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tordezo.account.AccountSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first-run intro pages; the button on the last page opens the log-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartActivityTest {

    @Test
    public void lastPageButtonOpensLogIn() {
        FirstStartActivity intro = AccountSupport.start(FirstStartActivity.class, null);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Page views are looked up by an id equal to their position, 0 to 2.
        assertEquals(View.GONE, pager.findViewById(0).findViewById(R.id.imageButton).getVisibility());

        // Jumps without a smooth scroll. Idling the main looper lets the page-change handling
        // update the button and the indicator.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View button = pager.findViewById(2).findViewById(R.id.imageButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.pageIndicator).getVisibility());

        button.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The intro finishes itself, so the user cannot return to it with back.
        assertTrue(intro.isFinishing());
    }
}
