/*
 * Deferred call that captures six FrameLayouts and one click listener. When run, it passes them to
 * the static TeachingActivityFT.bindColorListeners in the order layout1, listener, then layout2
 * through layout6. Running it again repeats the same call with the same views.
 */
package com.tordezo.teach.activity;

import android.view.View;
import android.widget.FrameLayout;

final class TeachingLayoutSetup implements Runnable {
  private final FrameLayout layout1;
  private final View.OnClickListener listener;
  private final FrameLayout layout2;
  private final FrameLayout layout3;
  private final FrameLayout layout4;
  private final FrameLayout layout5;
  private final FrameLayout layout6;

  private TeachingLayoutSetup(FrameLayout layout1, View.OnClickListener listener, FrameLayout layout2, FrameLayout layout3, FrameLayout layout4, FrameLayout layout5, FrameLayout layout6) {
    this.layout1 = layout1;
    this.listener = listener;
    this.layout2 = layout2;
    this.layout3 = layout3;
    this.layout4 = layout4;
    this.layout5 = layout5;
    this.layout6 = layout6;
  }

  /**
   * Argument order must match bindColorListeners, with the listener second, between the first and
   * second layouts.
   */
  public static Runnable create(FrameLayout layout1, View.OnClickListener listener, FrameLayout layout2, FrameLayout layout3, FrameLayout layout4, FrameLayout layout5, FrameLayout layout6) {
    return new TeachingLayoutSetup(layout1, listener, layout2, layout3, layout4, layout5, layout6);
  }

  @Override public void run() {
    TeachingActivityFT.bindColorListeners(layout1, listener, layout2, layout3, layout4, layout5, layout6);
  }
}
