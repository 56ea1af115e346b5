/*
 * Runs view transitions by moving views into a ViewTransferLayer, animating their bounds between
 * two rectangles and then removing them, optionally after a fade. One shared instance keeps a
 * stack of TransferInfo groups: one caller can push the geometry and a later caller can pop it and
 * play it forward or reversed. transferAll starts one animator per info and reports onStart, onEnd
 * and onRemoved to the listener, tied to the last info in the list.
 */
package com.tordezo.prepare.widget;

import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 转场动画工作类
 */
public class TransferManager {

    /**
     * popGroup returns the most recently pushed group, so nested transitions unwind in reverse
     * order.
     */
    private Stack<List<TransferInfo>> groups = new Stack<>();//动画组

    private static TransferManager instance;

    /**
     * 获取管理类的实例
     */
    public static synchronized TransferManager getInstance() {
        if(instance == null) {
            instance = new TransferManager();
        }
        return instance;
    }

    /**
     * 创建动画组
     */
    public void pushGroup(List<TransferInfo> infos) {
        groups.push(infos);
    }

    /**
     * 创建单个转场动画
     */
    public void pushSingle(TransferInfo info) {
        List<TransferInfo> infos = new ArrayList<>();
        infos.add(info);
        groups.push(infos);
    }

    /**
     * 获取动画组
     */
    public List<TransferInfo> popGroup() {
        List<TransferInfo> infos = null;
        try {
            // Stack.pop throws on an empty stack, so this catch turns an empty stack into a null
            // return, and transferAll treats null as nothing to animate.
            infos = groups.pop();
        } catch (Exception e) {
            return null;
        }
        return infos;
    }

    /**
     * 转场一个View
     * @param layer transfer layer
     * @param isBack 是否反向
     */
    public void transferOne(final ViewTransferLayer layer, final TransferInfo info, boolean isBack, final TransferListener listener) {
        List<TransferInfo> infos = new ArrayList<>();
        infos.add(info);
        transferAll(layer, infos, isBack, listener);
    }

    /**
     * 转场一组View
     * @param layer transfer layer
     * @param isBack 是否反向
     */
    public void transferAll(final ViewTransferLayer layer, final List<TransferInfo> infos, final boolean isBack, final TransferListener listener) {
        // A null list, a null layer and an empty list all end the same way: the listener gets
        // onStart, onEnd and onRemoved at once, so callers waiting on those callbacks still go on.
        if (infos == null) {
            if (listener != null) {
                listener.onStart();
                listener.onEnd();
                listener.onRemoved();
            }
            return;
        }

        if (layer == null) {
            if (listener != null) {
                listener.onStart();
                listener.onEnd();
                listener.onRemoved();
            }
            return;
        }

        if (infos.size() <= 0) {
            if (listener != null) {
                listener.onStart();
                listener.onEnd();
                listener.onRemoved();
            }
            return;
        }

        // Each view is first placed at its end bounds (start bounds when isBack) and then animated
        // toward the other set.
        for (final TransferInfo info : infos) {
            //将起始的View迁移到可以实施动画的ViewLayer中
            final ViewTransferLayer.ViewPackage pkg = layer.transView(info.view, isBack ? info.startLeft : info.endLeft,
                    isBack ? info.startTop : info.endTop,
                    isBack ? info.startRight : info.endRight,
                    isBack ? info.startBottom : info.endBottom);
            //改变层transfer向对应大小转变
            final ValueAnimator animator = ValueAnimator.ofInt(1, 100);
            // The animator counts from 1 to 100, and each update divides by 100 to get the
            // fraction.
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private IntEvaluator evaluator = new IntEvaluator();
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each update interpolates from the package's current values, which the
                    // previous frame just set, rather than from the fixed start. Going from 0
                    // toward 100, fraction 0.5 gives 50, and then 0.6 from 50 gives 80. The
                    // targets for width and height are the info's right and bottom values.
                    float fraction = ((Integer)animation.getAnimatedValue()).intValue() / 100f;
                    Integer left = evaluator.evaluate(fraction, pkg.getX(), isBack ? info.endLeft : info.startLeft);
                    Integer top = evaluator.evaluate(fraction, pkg.getY(), isBack ? info.endTop : info.startTop);
                    Integer right = evaluator.evaluate(fraction, pkg.getWidth(), isBack ? info.endRight : info.startRight);
                    Integer bottom = evaluator.evaluate(fraction, pkg.getHeight(), isBack ? info.endBottom : info.startBottom);
                    pkg.setY(top);
                    pkg.setX(left);
                    pkg.setWidth(right);
                    pkg.setHeight(bottom);
                    pkg.refresh();
                }
            });
            animator.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removing the update listener stops any further change to the bounds once the
                    // move has ended.
                    animator.removeAllUpdateListeners();
                    // With a fade, removal and onRemoved come after the alpha animation and so
                    // follow onEnd. Without a fade, both happen before onEnd is called.
                    if (info.fadeOut) {
                        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(pkg.getView(), "alpha", 1f, 0f);
                        fadeAnimator.setDuration(info.fadeDuration);
                        fadeAnimator.setInterpolator(new LinearInterpolator());

                        fadeAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                layer.removeView(pkg.getView());//动画结束后将视图移除
                                // Only the last info in the list calls the listener, so a whole
                                // group reports once.
                                if (listener != null && info == infos.get(infos.size() - 1)) {
                                    listener.onRemoved();
                                }
                            }
                        });

                        fadeAnimator.start();
                    } else {
                        layer.removeView(pkg.getView());//动画结束后将视图移除
                        if (listener != null && info == infos.get(infos.size() - 1)) {
                            listener.onRemoved();
                        }
                    }

                    if (listener != null && info == infos.get(infos.size() - 1)) {
                        listener.onEnd();
                    }
                }
            });

            // Each info starts right away with its own duration, so the members of a group move in
            // parallel, and onStart fires once the last one has started.
            animator.setDuration(info.duration).start();

            if (listener != null && info == infos.get(infos.size() - 1)) {
                listener.onStart();
            }
        }
    }


    public static class TransferInfo {
        /**
         * The defaults are a 200 ms move, a 100 ms fade, and fading turned on.
         */
        private boolean fadeOut = true;//结束以后是否渐渐消失
        private int duration = 200;
        private int fadeDuration = 100;

        private View view;
        private int startLeft;
        private int startTop;
        private int startRight;
        private int startBottom;
        private int endLeft;
        private int endTop;
        private int endRight;
        private int endBottom;

        public TransferInfo(View view, int startLeft, int startTop, int startRight, int startBottom, int endLeft, int endTop, int endRight, int endBottom) {
            this.view = view;
            this.startLeft = startLeft;
            this.startTop = startTop;
            this.startRight = startRight;
            this.startBottom = startBottom;
            this.endLeft = endLeft;
            this.endTop = endTop;
            this.endRight = endRight;
            this.endBottom = endBottom;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setFadeDuration(int fadeDuration) {
            this.fadeDuration = fadeDuration;
        }

        public void setFadeOut(boolean fadeOut) {
            this.fadeOut = fadeOut;
        }
    }

    /**
     * onStart fires once all moves have started, onEnd when the last info's move finishes, and
     * onRemoved when that info's view leaves the layer.
     */
    public interface TransferListener {

        void onStart();

        void onEnd();

        void onRemoved();
    }
}
