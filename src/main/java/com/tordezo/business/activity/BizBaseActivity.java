package com.tordezo.business.activity;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.util.TimerManager;

/**
 * Base of the business screens: a toolbar screen that can also own a TimerManager, which
 * is made only for subclasses that call enableTimerManager and is destroyed with the screen.
 */
public abstract class BizBaseActivity extends BaseToolBarActivity {

    protected TimerManager timerManagerUtil;

    protected void enableTimerManager() {
        if (timerManagerUtil == null) {
            timerManagerUtil = new TimerManager();
            timerManagerUtil.init();
        }
    }

    @Override
    protected void onDestroy() {
        if (timerManagerUtil != null) {
            timerManagerUtil.destroy();
        }
        super.onDestroy();
    }
}
