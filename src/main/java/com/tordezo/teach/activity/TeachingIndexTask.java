/*
 * Runnable that fixes an index at creation and, when run, passes it to setPdfPageItem on the given
 * TeachingActivityFT, reusing that same index on every run.
 */
package com.tordezo.teach.activity;

final class TeachingIndexTask implements Runnable {
  private final TeachingActivityFT activity;
  private final int index;

  private TeachingIndexTask(TeachingActivityFT activity, int index) {
    this.activity = activity;
    this.index = index;
  }

  public static Runnable create(TeachingActivityFT activity, int index) {
    return new TeachingIndexTask(activity, index);
  }

  @Override public void run() {
    activity.setPdfPageItem(index);
  }
}
