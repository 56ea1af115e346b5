/*
 * Checks that WBShareActivity is declared exported, so other apps can start it, and that launching
 * it by explicit component with an otherwise empty intent leaves it finishing once setup returns.
 */
package com.tordezo.tool;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Weibo's share callback screen, started from outside; with no Weibo client it has nothing
 * to hand on and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WBShareActivityTest {

    @Test
    public void weiboCallbackOpensAndCloses() throws Exception {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication().getPackageName(),
                WBShareActivity.class.getName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0);
        assertTrue(info.exported);
        // setup() runs create, start and resume, so isFinishing must already be true by the time
        // get() hands the activity back.
        WBShareActivity share = Robolectric.buildActivity(WBShareActivity.class, new Intent().setComponent(name)).setup().get();
        assertTrue(share.isFinishing());
    }
}
