/*
 * Runnable built by create that calls scrollToLatest on the SizeChangedRunnable it holds, each
 * time it runs.
 */
package com.tordezo.teach.activity;

final class TeachingAnonTask implements Runnable {
  private final SizeChangedRunnable owner;

  private TeachingAnonTask(SizeChangedRunnable owner) {
    this.owner = owner;
  }

  public static Runnable create(SizeChangedRunnable owner) {
    return new TeachingAnonTask(owner);
  }

  @Override public void run() {
    owner.scrollToLatest();
  }
}
