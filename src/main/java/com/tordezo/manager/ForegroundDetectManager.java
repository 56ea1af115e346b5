/*
 * Watches activity lifecycle callbacks and posts a Gauge on the default EventBus when the activity
 * that was last paused is also the next one resumed. Its only state is the toString() of the last
 * paused activity. Creating any activity, or resuming a different one, clears that state. init
 * must run before getInstance returns anything, and it registers the callbacks on the application.
 */
package com.tordezo.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordezo.model.Gauge;
import com.tordezo.util.LogUtil;

import de.greenrobot.event.EventBus;

public class ForegroundDetectManager implements Application.ActivityLifecycleCallbacks{
    private static final String TAG = "ForegroundDetectManager";
    private static ForegroundDetectManager sInstance;

    /**
     * Null means no pause is waiting for a match; onActivityPaused sets it and reset clears it.
     */
    private String currentActivityName;

    private Context context;

    public static void init(Application application) {
        LogUtil.info(TAG, "init");
        sInstance=new ForegroundDetectManager(application);
    }

    private void reset(){
        LogUtil.debug(TAG,"reset");
        currentActivityName=null;
    }

    public static ForegroundDetectManager getInstance() {
        return sInstance;
    }

    private ForegroundDetectManager(Application application) {
        reset();

        context=application;

        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        reset();
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        String nextActivityName=activity.toString();
        checkForegroundChange(nextActivityName);
    }

    /**
     * If A pauses and A resumes, the names match and a Gauge is posted. If A pauses and B resumes,
     * the names differ and the state is cleared, so nothing is posted. If there was no earlier
     * pause, nothing happens.
     */
    private void checkForegroundChange(String nextActivityName) {
        if(!TextUtils.isEmpty(currentActivityName)){
            if(!nextActivityName.equals(currentActivityName)) {
                reset();
            }else{
                postForegroundEvent();
            }
        }
    }

    private void postForegroundEvent() {
        EventBus.getDefault().post(new Gauge());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String currentActivityName=activity.toString();
        setCurrentActivity(currentActivityName);
    }

    private void setCurrentActivity(String currentActivityName) {
        this.currentActivityName=currentActivityName;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
