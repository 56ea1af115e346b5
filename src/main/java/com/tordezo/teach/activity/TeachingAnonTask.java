package com.tordezo.teach.activity;

/**
 * Calls scrollToLatest on the owning SizeChangedRunnable when run.
 */
final class TeachingAnonTask implements Runnable {
  private final TeachingActivityFT.SizeChangedRunnable owner;

  private TeachingAnonTask(TeachingActivityFT.SizeChangedRunnable owner) {
    this.owner = owner;
  }

  public static Runnable create(TeachingActivityFT.SizeChangedRunnable owner) {
    return new TeachingAnonTask(owner);
  }

  @Override public void run() {
    owner.scrollToLatest();
  }
}
