package com.tordezo.prepare.support;

import android.view.View;

import com.nineoldandroids.a.c;
import com.nineoldandroids.a.l;

public class ShakeAnimator {
  static public void shake(View view) {
    // Moves the view 10px left and right three times, then ends at 0, its resting place.
    l animator = l.a(
        view,
        "translationX",
        -10, 10,
        -10, 10,
        -10, 10,
        0);
    animator.a();
  }

  public static void shakeWithListener(View view, c listener) {
    l animator = l.a(
        view,
        "translationX",
        -10, 10,
        -10, 10,
        -10, 10,
        0);
    animator.a(listener);
    animator.a();
  }
}
