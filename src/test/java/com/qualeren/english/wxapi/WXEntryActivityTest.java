package com.qualeren.english.wxapi;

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
 * WeChat's callback screen, which WeChat starts from outside at the app id's wxapi package;
 * with no WeChat client it has nothing to hand on and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatCallbackOpensAndCloses() throws Exception {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication().getPackageName(),
                "com.qualeren.english.wxapi.WXEntryActivity");
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0);
        assertTrue(info.exported);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().setComponent(name)).setup().get();
        assertTrue(entry.isFinishing());
    }
}
