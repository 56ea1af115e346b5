/*
 * Runnable that, when run, calls hideChatLayout on the TeachingActivityFT passed to create,
 * keeping a strong reference to it.
 */
package com.tordezo.teach.activity;

final class HideChatLayoutTask implements Runnable {
  private final TeachingActivityFT activity;

  private HideChatLayoutTask(TeachingActivityFT activity) {
    this.activity = activity;
  }

  public static Runnable create(TeachingActivityFT activity) {
    return new HideChatLayoutTask(activity);
  }

  @Override public void run() {
    activity.hideChatLayout();
  }
}
