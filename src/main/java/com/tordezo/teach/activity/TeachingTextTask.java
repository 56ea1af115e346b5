package com.tordezo.teach.activity;

/**
 * Holds the CharSequence reference given at creation and passes it to setLoadMessage when run.
 */
final class TeachingTextTask implements Runnable {
  private final TeachingActivityFT activity;
  private final CharSequence text;

  private TeachingTextTask(TeachingActivityFT activity, CharSequence text) {
    this.activity = activity;
    this.text = text;
  }

  public static Runnable create(TeachingActivityFT activity, CharSequence text) {
    return new TeachingTextTask(activity, text);
  }

  @Override public void run() {
    activity.setLoadMessage(text);
  }
}
