/*
 * Runnable that, when run, calls hideBottomBar on the TeachingActivityFT given to create, which it
 * holds strongly.
 */
package com.tordezo.teach.activity;

final class HideBottomBarTask implements Runnable {
  private final TeachingActivityFT activity;

  private HideBottomBarTask(TeachingActivityFT activity) {
    this.activity = activity;
  }

  public static Runnable create(TeachingActivityFT activity) {
    return new HideBottomBarTask(activity);
  }

  @Override public void run() {
    activity.hideBottomBar();
  }
}
