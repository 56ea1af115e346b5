/*
 * Runnable that, when run, calls scheduleChatHide on the TeachingActivityFT captured by create,
 * holding that activity strongly.
 */
package com.tordezo.teach.activity;

final class ScheduleChatHideTask implements Runnable {
  private final TeachingActivityFT activity;

  private ScheduleChatHideTask(TeachingActivityFT activity) {
    this.activity = activity;
  }

  public static Runnable create(TeachingActivityFT activity) {
    return new ScheduleChatHideTask(activity);
  }

  @Override public void run() {
    activity.scheduleChatHide();
  }
}
