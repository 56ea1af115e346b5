/*
 * Builds a layout animation in which each child fades in over 300 ms while it slides up into place
 * over 200 ms, starting one of its own heights below.
 */
package com.tordezo.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class LayoutAnimationUtils {
    public static LayoutAnimationController createLayoutAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(200);
        set.addAnimation(animation);

        // A delay of 0.5 staggers the children by half the set's duration, which is 150 ms given
        // the longer 300 ms fade.
        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.5f);
        return controller;
    }
}
