/*
 * Drives AboutActivity through Robolectric. It checks the version label against the package's
 * versionName, checks that the introduction row starts WebViewActivity, and checks that the logo
 * starts MembersActivity only on the tenth tap. Started intents are taken one at a time from the
 * activity's shadow queue, so each check consumes exactly the intent it expects.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about page: the version, its web pages, and the members page after ten taps on the logo. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensItsPages() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version + " for Android", ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.container_introduction).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

        // None of nine taps may start anything, which the null check below proves before the tenth
        // tap starts the members page.
        for (int i = 0; i < 9; i++) {
            about.findViewById(R.id.image_logo).performClick();
        }
        assertNull(shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.image_logo).performClick();
        Intent members = shadowOf(about).getNextStartedActivity();
        assertTrue(members.getComponent().getClassName().equals(MembersActivity.class.getName()));
        // Building MembersActivity from the captured intent checks that the page sets up with what
        // the about page passes it.
        Robolectric.buildActivity(MembersActivity.class, members).setup();
    }
}
