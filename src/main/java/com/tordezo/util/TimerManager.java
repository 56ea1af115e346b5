/*
 * Runs Runnables once or at a fixed rate on a single java.util.Timer. Every ScheduledTask is also
 * recorded in a set, so duplicates can be refused and destroy can cancel everything still held.
 * init must run before any scheduling, because both the timer and the set are created there.
 */
package com.tordezo.util;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {

    private static final String TIMER_TAG = "TimerManagerUtil";
    private Timer timer;
    private Set<ScheduledTask> scheduledTasks;

    /**
     * Calling init again replaces the timer and the set without cancelling the old ones.
     */
    public void init() {
        timer = new Timer();
        scheduledTasks = new HashSet<>();
    }

    /**
     * Schedules the specified task for execution after the specified delay
     */
    public boolean scheduleOneShot(ScheduledTask task, long delay) {
        LogUtil.info(TIMER_TAG, "scheduleOneShot task:" + task + ", delay:" + delay);
        if (!addTask(task)) {
            return false;
        }

        timer.schedule(task.getTimerTask(), delay);
        return true;
    }

    /**
     * Schedules the specified task for repeated fixed-rate execution.
     *
     * @param delay  the time in milliseconds before the task is to be first executed.
     * @param period the time in milliseconds between successive task executions.
     */
    public boolean scheduleRepeat(ScheduledTask task, long delay, long period) {
        LogUtil.info(TIMER_TAG, "scheduleRepeat task:" + task + ", delay:" + delay + ", period:" + period);
        if (!addTask(task)) {
            return false;
        }

        // Fixed-rate scheduling times each run from the first scheduled time, so late runs are
        // executed in quick succession to catch up.
        timer.scheduleAtFixedRate(task.getTimerTask(), delay, period);
        return true;
    }

    /**
     * Rejects null and any task already in the set. ScheduledTask does not override equals, so
     * "already in" means the same instance.
     */
    private boolean addTask(ScheduledTask task) {
        if (task != null) {
            if (scheduledTasks.contains(task)) {
                LogUtil.error(TIMER_TAG, "task already exists!");
            } else {
                scheduledTasks.add(task);
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the TimerTask whether or not this manager knows the task; only the set bookkeeping
     * depends on membership.
     */
    public void cancelTask(ScheduledTask task) {
        LogUtil.info(TIMER_TAG, "cancelTask task:" + task);
        task.getTimerTask().cancel();

        if (!scheduledTasks.contains(task)) {
            LogUtil.error(TIMER_TAG, "no such task");
        } else {
            scheduledTasks.remove(task);
        }
    }

    /**
     * Cancels every held task and then the timer. The set is kept, and scheduling after this needs
     * another init because timer is null.
     */
    public void destroy() {
        LogUtil.info(TIMER_TAG, "destroy");
        if (timer != null) {
            LogUtil.info(TIMER_TAG, "task cnt:" + scheduledTasks.size());

            for (ScheduledTask task : scheduledTasks) {
                LogUtil.info(TIMER_TAG, "cancel task:" + task);
                task.getTimerTask().cancel();
            }

            timer.cancel();
            timer = null;
        }
    }

    /**
     * Wraps a Runnable in one TimerTask. java.util.Timer accepts a TimerTask only once, so a
     * ScheduledTask can be scheduled only once.
     */
    public static class ScheduledTask {

        private TimerTask timerTask;

        public ScheduledTask(final Runnable runnable) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    runnable.run();
                }
            };
        }

        TimerTask getTimerTask() {
            return timerTask;
        }
    }
}
