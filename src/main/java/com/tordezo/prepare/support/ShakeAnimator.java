/*
 * Shakes a view sideways by animating translationX between -10 and 10 three times, then back to 0.
 * shakeWithListener runs the same animation and lets the caller react to events such as its end.
 */
package com.tordezo.prepare.support;

import android.view.View;

import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

public class ShakeAnimator {
  static public void shake(View view) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(
        view,
        "translationX",
        -10, 10,
        -10, 10,
        -10, 10,
        0);
    animator.start();
  }

  public static void shakeWithListener(View view, AnimatorListenerAdapter listener) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(
        view,
        "translationX",
        -10, 10,
        -10, 10,
        -10, 10,
        0);
    animator.addListener(listener);
    animator.start();
  }
}
