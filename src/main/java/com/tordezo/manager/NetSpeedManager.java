/*
 * Measures download and upload speed by sampling the TrafficStats byte counters on a Timer, and
 * reports each reading to a listener on the activity's UI thread. The counters cover all traffic
 * when uid is 0, or only that uid otherwise. setListener must come before start, because start
 * refuses to run without a listener. stop cancels the timer, and setting a null listener stops it
 * too. The counters and last sample time are shared: start sets them on the caller's thread, and
 * the timer thread advances them after each reading.
 */
package com.tordezo.manager;

import android.app.Activity;
import android.net.TrafficStats;

import com.tordezo.util.LogUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 网速信息管理者
 */
public class NetSpeedManager {
    private static final String TAG = "NetSpeedManager";
    private static final int INTERVAL_MS = 1000;
    /**
     * Guards start and stop so that neither runs twice in a row.
     */
    boolean running =false;
    /** 定时器实例 */
    Timer timer;
    /** 上次下载的字节总数 */
    long lastRxBytes;
    /** 上次上传的字节总数 */
    long lastTxBytes;
    /** 上次收到的时间 */
    long lastTime;

    /**
     * 按uid统计流量时使用，0表示统计全部流量
     */
    private int uid=0;
    /**
     * Volatile because stop clears it on the caller's thread while the timer thread reads it.
     */
    private volatile Activity activity;


    /** 当前网速监听器 */
    private SpeedListener speedListener;

    public interface SpeedListener {
        /**
         * 回调当前网速
         *
         * @param rxSpeed 下载速度
         * @param txSpeed 上传速度
         */
        void onSpeedChanged(double rxSpeed, double txSpeed);
    }


    /**
     * The baseline byte counts are taken here and taken again at start, so the first reading
     * covers traffic since start.
     */
    public NetSpeedManager(Activity activity) {
        this.activity=activity;
        lastRxBytes = TrafficStats.getTotalRxBytes();
        lastTxBytes = TrafficStats.getTotalTxBytes();
    }

    public NetSpeedManager(Activity activity,int uid) {
        this.activity=activity;
        this.uid=uid;
        lastRxBytes = TrafficStats.getUidRxBytes(uid);
        lastTxBytes = TrafficStats.getUidTxBytes(uid);
    }


    /**
     * 设置网速改变监听器
     */
    public void setListener(SpeedListener listener) {
        this.speedListener = listener;
        if (listener == null) {
            stop();
        }
    }

    public void start() {
        start(INTERVAL_MS);
    }

    /**
     * 开始统计网络信息
     */
    public void start(int intervalMs) {
        LogUtil.error(TAG,"start");
        // A second start while running returns without creating another Timer.
        if(running){
            LogUtil.error(TAG,"start  already run,return");
            return;
        }
        if (speedListener == null) {
            LogUtil.error(TAG,"start  listener == null,return");
            return;
        }

        // The uid==0 choice matches the constructors and the timer task, so the baseline and the
        // readings come from the same counters.
        lastRxBytes = uid==0? TrafficStats.getTotalRxBytes():TrafficStats.getUidRxBytes(uid);
        lastTxBytes = uid==0? TrafficStats.getTotalTxBytes():TrafficStats.getUidTxBytes(uid);
        lastTime = new Date().getTime();
        timer = new Timer();
        // The first tick runs after intervalMs, then every intervalMs on the Timer's own thread.
        timer.schedule(createTimerTask(), intervalMs, intervalMs);

        running=true;
    }

    private TimerTask createTimerTask() {
        return new TimerTask() {

            @Override
            public void run() {
                LogUtil.error(TAG,"TimerTask run");
                if (speedListener == null) {
                    return;
                }
                long nowTime = new Date().getTime();
                long nowTotalRxBytes = uid==0? TrafficStats.getTotalRxBytes():TrafficStats.getUidRxBytes(uid);
                long nowTotalTxBytes = uid==0? TrafficStats.getTotalTxBytes():TrafficStats.getUidTxBytes(uid);

                // Bytes per second: 50,000 bytes in 500 ms gives 100,000.0. The first tick comes
                // one interval after start, so the elapsed time is not 0 ms.
                final double rxSpeed = (nowTotalRxBytes - lastRxBytes) * 1000.0d / (nowTime - lastTime);
                final double txSpeed = (nowTotalTxBytes - lastTxBytes) * 1000.0d / (nowTime - lastTime);

                // Read into a local once, so a concurrent stop cannot make it null between the
                // check and runOnUiThread.
                final Activity act = activity;
                if(act==null){
                    LogUtil.error(TAG,"activity == null");
                }else {
                    LogUtil.debug(TAG,"activity != null");
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speedListener.onSpeedChanged(rxSpeed, txSpeed);
                        }
                    });

                    // The baselines advance only when a reading was posted. If the activity was
                    // null at one tick, the next reading averages over both intervals: with a 1000
                    // ms interval, it spans 2000 ms.
                    lastRxBytes = nowTotalRxBytes;
                    lastTxBytes = nowTotalTxBytes;
                    lastTime = nowTime;
                }
            }
        };
    }

    /**
     * 停止统计网络信息
     */
    public void stop() {
        LogUtil.debug(TAG,"stop");
        if(!running){
            LogUtil.error(TAG,"stop  already stop");
            return;
        }
        // Cancelling the Timer ends its thread; a later start builds a new Timer.
        timer.cancel();
        running =false;
        activity=null;
    }

    public boolean isRunning() {
        return running;
    }

}
